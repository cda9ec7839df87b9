/*
 * Lets a user fill in or complete their member profile (nickname, sex, birthday, height, weight,
 * emergency contact and phone) and submit it. Each field is a TextView that is edited through its
 * own dialog: a text box, a number picker, a single-choice list or a date picker. The dialog
 * writes its result back into the view, and those view texts are the only copy of the profile.
 * saveUserInfo validates that every view is non-empty. It then builds a form POST from the view
 * texts and sends it on a worker thread, showing the server's message on the UI thread. On success
 * it opens UserLogin with the user id; leaving the screen by title or back key returns to login.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.Result;
import net.velsaro.app.util.ToastUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 完善会员资料
 */
public class PerfectUserInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * Field views that hold the current profile values; their text, including the "cm" and "kg"
	 * suffixes, is read back when saving.
	 */
	TextView sexView, birthdayView, heightView, weightView, contactView,
			phoneView, nickView;
	/**
	 * Reused: first the launching intent, later replaced by the intent that opens UserLogin after
	 * a successful save.
	 */
	private Intent intent;
	private AppContext appContext;
	private Button saveButton;
	private TextView titleView;
	/**
	 * Taken from the "userid" and "upwd" extras of the launching intent and sent in the save
	 * request.
	 */
	private String userId;
	private String password;
	private AlertDialog dialog;
	/**
	 * Working values for the number pickers, updated as the wheel moves and written to the views
	 * on confirm.
	 */
	int height, weight;
	private int year, month, day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_perfect);
		initViews();
	}

	/**
	 * Reads the credentials before the views so that they are set before any click can trigger a
	 * save.
	 */
	private void initViews() {
		intent = getIntent();
		userId = intent.getStringExtra("userid");
		password = intent.getStringExtra("upwd");
		appContext = (AppContext) getApplication();
		// permitAll relaxes the main thread's StrictMode policy so disk and network calls there
		// are not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		titleView = (TextView) findViewById(R.id.tv_title);
		saveButton = (Button) findViewById(R.id.perfect_save_btn);

		birthdayView = (TextView) findViewById(R.id.tv_perfect_date);
		heightView = (TextView) findViewById(R.id.tv_perfect_height);
		sexView = (TextView) findViewById(R.id.tv_perfect_sex);
		weightView = (TextView) findViewById(R.id.tv_perfect_weight);
		nickView = (TextView) findViewById(R.id.et_perfect_nick);
		phoneView = (TextView) findViewById(R.id.tv_perfect_phone);
		contactView = (TextView) findViewById(R.id.tv_perfect_contact);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.tv_title:
			backToLogin();
			break;
		case R.id.linearperfectsex:
			showSexDialog();
			break;
		case R.id.linearperfectbirthday:
			showBirthdayDialog();
			break;
		case R.id.linearperfectheight:
			showHeightDialog();
			break;
		case R.id.linearperfectweight:
			showWeightDialog();
			break;
		case R.id.perfect_save_btn:
			saveUserInfo();
			break;
		case R.id.linearperfectjinjicontact:
			showContactDialog();
			break;
		case R.id.linearperfect_contactphone:
			showContactPhoneDialog();
			break;
		case R.id.linearperfectnick:
			showNicknameDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the three text dialogs; each dialog replaces it with a new EditText before
	 * showing, and its confirm handler reads whichever one is current.
	 */
	EditText inputEdit;

	/**
	 * Confirming copies the typed text unchanged into the nickname view, so an empty entry clears
	 * it; cancelling leaves the view untouched.
	 */
	private void showNicknameDialog() {
		inputEdit = new EditText(this);
		inputEdit
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		inputEdit.setSingleLine();
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.Dialog))
				.setView(inputEdit)
				.setTitle("输入昵称")
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String nick = inputEdit.getText().toString();
						nickView.setText(nick);
					}
				}).create().show();
	}

	private void showContactPhoneDialog() {
		inputEdit = new EditText(this);
		inputEdit
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		inputEdit.setSingleLine();
		inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// Caps input at 11 characters and brings up the phone keypad.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.Dialog))
				.setView(inputEdit)
				.setTitle("输入紧急联系人手机号")
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String phone = inputEdit.getText().toString();
						phoneView.setText(phone);
					}
				}).create().show();
	}

	/**
	 * Seeds the picker from the weight view by stripping "kg", e.g. "68kg" gives 68; an empty view
	 * gives 0.
	 */
	private void showWeightDialog() {
		NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(15);
		picker.setMaxValue(150);
		String string = weightView.getText().toString();
		string=string.replaceAll("kg", "");
		if (string.length() > 0) {
			weight = Integer.parseInt(string);
		} else {
			weight = 0;
		}
		picker.setValue(weight);
		// Reads back what the picker actually holds after setValue, so confirming without
		// scrolling writes a value within 15 to 150 rather than the raw seed.
		weight = picker.getValue();
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				weight = newVal;
			}
		});
		dialog = new AlertDialog.Builder(this).setTitle("体重")
				.setView(picker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						weightView.setText(weight + "kg");
					}
				}).create();
		dialog.show();
	}

	/**
	 * Same flow as the nickname dialog, writing into the emergency-contact view.
	 */
	private void showContactDialog() {
		inputEdit = new EditText(this);
		inputEdit
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		inputEdit.setSingleLine();
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.Dialog))
				.setView(inputEdit)
				.setTitle("输入紧急联系人")
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String cotact = inputEdit.getText().toString();
						contactView.setText(cotact);
					}
				}).create().show();
	}

	/**
	 * Preselects "女" at index 1 and anything else, including empty, at index 0. Picking an item
	 * writes it to the view at once; the "确定" button only dismisses.
	 */
	private void showSexDialog() {
		int currentSex = 0;
		String sex = (String) sexView.getText();
		if (sex.equals("女")) {
			currentSex = 1;
		}
		String[] items = new String[] { "男", "女" };
		new AlertDialog.Builder(this).setTitle("性别")
				.setSingleChoiceItems(items, currentSex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							sexView.setText("男");
						} else {
							sexView.setText("女");
						}
					}
				}).setNegativeButton("确定", null).show();
	}

	/**
	 * 选择身高
	 */
	private void showHeightDialog() {
		// Seeds the picker from the height view by stripping "cm", e.g. "175cm" gives 175; an
		// empty view gives 0.
		NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(120);
		picker.setMaxValue(250);
		String string = heightView.getText().toString();
		string = string.replaceAll("cm", "");
		if(string.length()>0){
			height = Integer.parseInt(string);
		}else{
			height = 0;
		}
		picker.setValue(height);
		// As with weight, reads back the picker's own value so an unscrolled confirm writes a
		// height within 120 to 250.
		height = picker.getValue();
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				height = newVal;
			}
		});
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("身高")
				.setView(picker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						heightView.setText(height + "cm");
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 选择生日
	 */
	private void showBirthdayDialog() {
		// The picker opens on today's date; the chosen date goes to DateSetListener, which is
		// given this activity.
		Calendar instance = Calendar.getInstance();
		year = instance.get(Calendar.YEAR);
		month = instance.get(Calendar.MONTH);
		day = instance.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this, new DateSetListener(this), year, month,
				day);
		dialog.show();
	}

	/**
	 * 保存用户信息
	 */
	public void saveUserInfo() {
		// Encodes sex for the server as 2 when the view reads "女" and 1 otherwise.
		int sex = sexView.getText().toString().equals("女") ? 2 : 1;
		// Nothing is sent unless every field passes validateInput, which has already shown a toast
		// on failure.
		boolean validate = this.validateInput();
		if (validate) {
			final HttpPost request = new HttpPost(
					"http://server.example:8866/act/newjson/user.jsp");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			try {
				params.add(new BasicNameValuePair("action", "memberinfoedits"));// 行为
																				// 指定对用户操作动作
				params.add(new BasicNameValuePair("id", userId + ""));
				params.add(new BasicNameValuePair("userid", userId));// 用户ID
				// The nickname and the emergency contact are UTF-8 percent-encoded here, and the
				// form entity below encodes the result again.
				params.add(new BasicNameValuePair("mem_name", URLEncoder
						.encode(nickView.getText().toString(), "utf-8")));// 修改用户名
				params.add(new BasicNameValuePair("mem_birth", birthdayView
						.getText().toString().trim()));// 生日
				params.add(new BasicNameValuePair("mem_sex", sex + ""));// 性别
				// Strips the units from the view text, e.g. "175cm" becomes "175" and "68kg"
				// becomes "68".
				params.add(new BasicNameValuePair("men_shengao", heightView
						.getText().toString().replace("cm", "")));// 身高
				params.add(new BasicNameValuePair("men_tizhong", weightView
						.getText().toString().replace("kg", "")));// 体重
				params.add(new BasicNameValuePair("linkmantel", URLEncoder
						.encode(contactView.getText().toString(), "utf-8")));// 紧急联系人
				params.add(new BasicNameValuePair("sostel", phoneView.getText()
						.toString()));// 手机号
				params.add(new BasicNameValuePair("mem_province", ""));
				params.add(new BasicNameValuePair("mem_city", ""));
				params.add(new BasicNameValuePair("mem_area", ""));
				params.add(new BasicNameValuePair("foruserid", userId));
				params.add(new BasicNameValuePair("password", password));
			} catch (Exception e) {
				e.printStackTrace();
			}
			UrlEncodedFormEntity entity = null;
			try {
				// If the charset were rejected the entity stays null and the request is sent with
				// no body.
				entity = new UrlEncodedFormEntity(params, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			request.setEntity(entity);

			// 网络请求放到子线程，慢网时界面不被卡住；结果回到界面线程显示
			new Thread(new Runnable() {
				public void run() {
					HttpResponse response = null;
					HttpClient httpClient = new DefaultHttpClient();
					try {
						// Any protocol or I/O failure leaves response null, so the result handling
						// below is skipped and no message is shown.
						response = httpClient.execute(request);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Only an HTTP 200 is parsed; the body is turned into a Result whose message
					// is always toasted.
					if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						try {
							String jsonString = EntityUtils.toString(response
									.getEntity());
							final Result result = Result.fromJSON(jsonString);
							// Toasts and activity starts must run on the UI thread, so the result
							// is posted there from the worker.
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtils.showToast(PerfectUserInfo.this, result.getMessage());
									// Code 1 means the save succeeded; this screen is left open
									// under the new UserLogin screen.
									if (result.getCode() == 1) {
										intent = new Intent(PerfectUserInfo.this, UserLogin.class);
										intent.putExtra("userid", userId);
										startActivity(intent);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Releases the client's connections once the response is handled or the
					// request has failed with an I/O error.
					httpClient.getConnectionManager().shutdown();
				}
			}).start();

		}
	}

	/**
	 * 检测用户输入
	 * 
	 * @return 输入合法，返回true，否则返回false
	 */
	public boolean validateInput() {

		// Checks the fields in a fixed order and stops at the first blank or whitespace-only one,
		// toasting its message; the phone is checked before the contact name.
		if (nickView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "昵称不能为空!");
		} else if (sexView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "性别不能为空!");
		} else if (birthdayView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "生日不能为空!");
		} else if (heightView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "身高不能为空!");
		} else if (weightView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "体重不能为空!");
		} else if (phoneView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "紧急联系人手机号不能为空!");
		} else if (contactView.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "紧急联系人不能空!");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event is consumed; repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backToLogin();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Finishing after starting UserLogin removes this screen from the back stack, so back from
	 * login does not return here.
	 */
	private void backToLogin() {
		startActivity(new Intent(this, UserLogin.class));
		finish();
	}
}
