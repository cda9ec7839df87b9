/*
 * Form that collects the data for an addYuyue request. It takes the order id, the combo id and any
 * invoice details from its start intent. The user types name, age, phone and id card, picks sex
 * and date in dialogs, and gets the hospital back from another screen. Submitting disables the
 * button, validates the input and starts an AddYuyueThread with this activity. AddYuyueParams then
 * reads the package-private fields and views directly, so they must keep their names and be
 * filled. onActivityResult also records a state value for each order in shared preferences.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.util.Calendar;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.User;

public class Tijianyuyuexinxi extends BaseActivity {
	String[] sexOptions;
	TextView sexView;
	TextView dateView;
	private TextView hospitalView;
	/**
	 * Stays 0 until a result with requestCode 1 arrives; validateInput treats any value below 1 as
	 * no hospital chosen.
	 */
	int hospitalId;
	Button submitButton;
	private int year = 2014;
	/**
	 * Zero-based month, as used by Calendar and DatePickerDialog, so the stored 7 is shown as 8 in
	 * the date text.
	 */
	private int month = 7;
	private int day = 15;
	AppContext appContext;
	User user;
	Intent intent;
	Handler handler = null;
	EditText nameEdit;
	EditText ageEdit;
	EditText phoneEdit;
	EditText idCardEdit;
	String invoiceType;
	String invoiceHeader;
	String invoiceTitle;
	String invoiceRecipient;
	String invoicePhone;
	String invoiceAddress;
	String orderId;
	String comboId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tijianyuyuexinxi);
		initViews();
		this.initHandler();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are only passed to the superclass and change nothing here.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 1:
			// A missing "yiyuan_id" extra falls back to 0, which validateInput rejects.
			hospitalView.setText(data.getStringExtra("name"));
			hospitalId = data.getIntExtra("yiyuan_id", 0);
			break;
		case 3:
			// Stores state 5 for this order. savePreference needs user, and user is assigned only
			// in submit().
			savePreference("state", orderId, 5);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initViews() {
		appContext = (AppContext) getApplication();
		intent = this.getIntent();
		orderId = intent.getStringExtra("id");
		comboId = intent.getStringExtra("taocan");
		invoiceType = intent.getStringExtra("leixing");
		invoiceHeader = intent.getStringExtra("taitou");
		invoiceTitle = intent.getStringExtra("title");
		invoiceRecipient = intent.getStringExtra("sjr");
		invoicePhone = intent.getStringExtra("fapiaotel");
		invoiceAddress = intent.getStringExtra("address");
		// Above API 9 the thread policy is relaxed to permit everything on this thread, so
		// StrictMode applies no penalty to disk or network work done here.
		if(Build.VERSION.SDK_INT>9){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		submitButton = (Button) findViewById(R.id.btn_submit);
		sexView = (TextView) findViewById(R.id.tv_yuyuexinxi_sex);
		dateView = (TextView) findViewById(R.id.tv_yuyuexinxi_date);
		hospitalView = (TextView) findViewById(R.id.tv_yuyuexinxi_tijianyiyuan);
		nameEdit = (EditText) findViewById(R.id.ed_yuyuexinxi_name);
		ageEdit = (EditText) findViewById(R.id.et_yuyuexinxi_age);
		phoneEdit = (EditText) findViewById(R.id.tv_yuyuexinxi_phone);
		idCardEdit = (EditText) findViewById(R.id.et_yuyuexinxi_idcard);
		dateView.setText(year + "-" + (month + 1) + "-" + day);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fapiaoxinxi:
			startActivity(new Intent(this, Tijianfapiaoxinxi.class));
			break;
		case R.id.tv_yuyuexinxi_title:
			finish();
			break;
		case R.id.tv_yuyuexinxi_sex:
			sexOptions = new String[] {
					this.getString(R.string.male),
					this.getString(R.string.female) };
			// Picking an item writes its label into sexView; submit later maps that text to a
			// number.
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
					.setTitle("修改性别").setCancelable(true).setItems(sexOptions, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sexView.setText(sexOptions[which]);
								}
							}).show();
			break;
		case R.id.tv_yuyuexinxi_date:
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			// Only the text is updated. The year, month and day fields keep their initial values,
			// so the dialog always reopens at the default date.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int y, int m, int d) {
					dateView.setText(y + "-" + (m + 1) + "-" + d);
				}
			}, year, month, day).show();
			break;
		case R.id.btn_submit:
			// The button is disabled before submitting to block repeated taps; submit enables it
			// again only when validation fails.
			submitButton.setEnabled(false);
			submit();
			break;
		default:
			break;
		}
	}
    // 线程Handler的初始化
	private void initHandler() {
		handler= new Handler() {
			@Override
 			public void handleMessage(Message msg) {
			}
 		};
 	}
	public void submit() {
		// Sex text equal to the literal "女" gives 2. Any other text gives 1, and that includes
		// empty text, which validateInput then rejects.
		final int sex = sexView.getText().toString().trim().equals("女") ? 2 : 1;
		user = appContext.getLoginUser();
		if (this.validateInput()) {
			new AddYuyueThread(this, sex, 0).start();
		} else {
			submitButton.setEnabled(true);
		}
	}
	public boolean validateInput() {
		boolean flag = false;
		// The checks run in this order, and only the first failing field shows a toast; the id
		// card is not checked.
		if (nameEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "体检人名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (sexView.getText().toString().trim().equals("")) {
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
		} else if (ageEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "年龄不能为空", Toast.LENGTH_SHORT).show();
		} else if (phoneEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
		} else if (hospitalId < 1) {
			Toast.makeText(this, "体检机构不能为空", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	public void savePreference(String type, String order, int state) {
		SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
		// Example key: uid 42, type "state" and order "A1" give tijian_42_state_A1, stored with
		// the value "5"; commit writes synchronously.
		settings.edit().putString("tijian_" + user.getUid() + "_" + type + "_" + order, "" + state).commit();
	}
}
