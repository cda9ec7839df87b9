/*
 * Screen for inviting a family member. The user enters name, relationship, optional email and
 * phone; the relationship can be picked from a popup, and name and phone can be filled from a
 * contacts screen. A submit click trims the fields, validates them in a fixed order and sends a
 * "familyMemberInvite" request. InviteSuccessListener and InviteErrorListener both report to
 * onInviteResult, which shows the server message, broadcasts a profile refresh on success and
 * closes. Every exit path goes through finishWithResult, so the caller always gets result code
 * 100.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.contact.ContactPickerPopup;
import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 添加家人
 * 
 */
public class AddFamilyMember extends BaseActivity implements View.OnClickListener {

	private ToggleButton checkToggle;
	private EditText nameEdit;
	EditText relationEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	private LinearLayout allLayout;
	private AppContext appContext;
	private ImageView addMoreView;
	private ImageView addMobileView;
	private Intent contactIntent;
	ProgressDialog progressDialog;
	ContactPickerPopup contactWindow;
	private int fsId;
	/**
	 * Sent as the "isuseapp" parameter; CheckChangeListener sets it to 1 or 0 as the toggle
	 * changes, and it stays 0 until the toggle is touched.
	 */
	int isUseApp = 0;
	/**
	 * Static, so the value is shared by every instance; this class only ever resets it to 0 when
	 * an instance is destroyed.
	 */
	public static int activeCount = 0;

	private void initViews() {

		((ImageView) findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
		((TextView) findViewById(R.id.tv_head_name)).setText("邀请家庭成员");
		((ImageView) findViewById(R.id.iv_headpic)).setVisibility(View.INVISIBLE);

		nameEdit = (EditText) findViewById(R.id.edit_addmember_name);
		relationEdit = (EditText) findViewById(R.id.edit_member_relation);
		emailEdit = (EditText) findViewById(R.id.edit_addmember_email);
		phoneEdit = (EditText) findViewById(R.id.edit_addmember_phone);

		checkToggle = (ToggleButton) findViewById(R.id.edit_addmember_check);

		allLayout = (LinearLayout) findViewById(R.id.addfamily_all);

		addMoreView = (ImageView) findViewById(R.id.image_addmore);
		addMobileView = (ImageView) findViewById(R.id.image_addmobile);
		
		allLayout.setOnClickListener(this);
		addMoreView.setOnClickListener(this);
		addMobileView.setOnClickListener(this);

		checkToggle.setOnCheckedChangeListener(new CheckChangeListener(this));		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfamilymemberinfo);
		
		appContext = (AppContext) getApplication();
		// Defaults to 0 when the caller supplies no "fsid" extra, and 0 is then sent as "fs_id".
		fsId = getIntent().getIntExtra("fsid", 0);

		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("提交中...");
	}
	
	private void submitInvite(String name, String relation, String email, String phone) {

		// Shown before the request; onInviteResult dismisses it on both success and failure.
		progressDialog.show();

		String name_value = "";

		String relation_value = "";

		// Only name and relationship are URL-encoded; email and phone go into the map as entered.
		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run, but if it did the empty defaults would be sent.
		try {
			//转换为utf-8
			name_value = URLEncoder.encode(name, "utf-8");
			relation_value = URLEncoder.encode(relation, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "familyMemberInvite");
		params.put("userid", appContext.getUserId() + "");
		params.put("fs_id", fsId + "");
		params.put("name", name_value);
		params.put("relationship", relation_value);
		params.put("mobile", phone);
		params.put("email", email);
		params.put("isuseapp", isUseApp + "");

		appContext.requestJsonWithErrorListener("http://api.example:8866/act/json_201411/friendster.jsp", params, new InviteSuccessListener(this), new InviteErrorListener(this));
	}

	@Override
	public void onClick(View v) {
		
		 InputMethodManager imm;
		 
		switch (v.getId()) {
		// 隐藏软键盘
		case R.id.addfamily_all:
			
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			break;

		case R.id.edit_addmember_submit:
			String name = nameEdit.getText().toString().trim();
			String relation = relationEdit.getText().toString().trim();
			String email = emailEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			// Nothing is sent unless every check passes; each failed check shows its own toast.
			if (validateInput(name, relation, email, phone)) {
				submitInvite(name,relation,email,phone);
			}
			break;
			
		case R.id.image_addmore:
			showContactPopup();
			break;
			
		case R.id.image_addmobile:
			contactIntent = new Intent().setClass(this, ContactsActivity.class);
			startActivityForResult(contactIntent, 100);
			break;

		default:
			break;
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeCount = 0;
	}
	
	public void openMenu(final View view) {

		finishWithResult();

	}

	public void showContactPopup() {
		ContactPickCallback pickCallback = new ContactPickCallback(this);
		ContactDismissCallback dismissCallback = new ContactDismissCallback(this);
		contactWindow = new ContactPickerPopup(this, pickCallback, ContactDataUtil.getPopupItems(), dismissCallback);
		contactWindow.showAtLocation((View) findViewById(R.id.image_addmore), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private boolean validateInput(String name, String relation, String email, String phone) {

		// Checks run in order and stop at the first failure: name and relationship are required,
		// email is checked only when it is not empty, phone is always checked by isMobile, and
		// network availability is checked last.
		if(StringUtils.isEmpty(name)){
			
			ToastUtils.showMessage(this, "请填写姓名");
			return false;
		}
		
		if(StringUtils.isEmpty(relation)){
			
			ToastUtils.showMessage(this, "要输入关系哦");
			return false;
		}
		
		if(!StringUtils.isEmpty(email)){
			
			if(!ContactDataUtil.isEmail(email)){
				
				ToastUtils.showMessage(this, "邮箱格式不正确,请合理输入!");
				return false;
			}
		}
		
		if(!ContactDataUtil.isMobile(phone)){
			
			ToastUtils.showMessage(this, "手机号码格式不正确,请合理输入!");
			return false;
		}

		if(!appContext.isNetworkAvailable()){
			
			ToastUtils.showMessage(this, "网络已断开,请检查网络!");
			return false;
		}

		return true;
	}

	/**
	 * A null object stands for a network error, passed in by InviteErrorListener. The activity
	 * closes only when the response has a "type" of true; a missing "type" defaults to false, so
	 * the message is shown and the form stays open for another try.
	 */
	final void onInviteResult(JSONObject obj) {

		if (obj != null) {

			ToastUtils.showMessage(this, obj.optString("msg"));

			if (obj.optBoolean("type",false)) {
				
				// Broadcasts the "com.zc.molihealth.PROFILE" action with the "action" extra 131081
				// before closing, so receivers registered for that action can refresh.
				Intent intent = new Intent();
				intent.setAction("com.zc.molihealth.PROFILE");
				intent.putExtra("action", 131081);
				sendBroadcast(intent);
				
				finishWithResult();
			}

		} else {

			ToastUtils.showMessageRes(this, R.string.submit_faileddd);
		}
		
		// Runs after finishWithResult as well; the dialog is dismissed even when the activity is
		// finishing.
		progressDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Checks the result code, not the request code, so any returning activity that sets result
		// 100 fills the name and phone from the "hositalName" and "hospitalPhone" extras.
		if (100==resultCode) {
			
			String name = data.getExtras().getString("hositalName").trim();
			String phone = data.getExtras().getString("hospitalPhone").trim();
			
			nameEdit.setText(name);
			phoneEdit.setText(phone);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Result code 100 with an empty intent is set on every exit, whether the invite succeeded, the
	 * user pressed back or tapped the header icon.
	 */
	private void finishWithResult() {
		
		Intent intent = new Intent();
		
		setResult(100, intent);
		finish();
	}
	
}
