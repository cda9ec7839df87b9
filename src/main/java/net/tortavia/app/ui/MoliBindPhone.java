/*
 * Binds a phone number to the logged-in account in two steps: request a verification code for the
 * entered number, then submit the number and code together. Both requests go through AppContext
 * with success and error callbacks created here, and the bind callback also receives the number.
 * The bind button stays unclickable until both fields contain text, and afterTextChanged rechecks
 * this on every edit. sendBindBroadcast announces a bound number to receivers of the INDEX action.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

public class MoliBindPhone extends BaseActivity implements TextWatcher, View.OnClickListener{

	private EditText phoneEdit;//手机号码编辑框
	private EditText codeEdit;//验证码编辑框
	private Button getCodeButton;//获取验证码按钮
	private Button bindButton;//绑定按钮
		
	AppContext appContext;
	User user;
		
	private void initContext(){
        appContext = (AppContext)getApplicationContext();
		// The logged-in user is read once, at creation.
		user = appContext.getLoginUser();
	}
	
	private void initViews(){
		ImageView menuView = (ImageView)findViewById(R.id.ivLeftMenu);// 侧栏
		ImageView headPicView = (ImageView)findViewById(R.id.iv_headpic);
		TextView headNameText = (TextView)findViewById(R.id.tv_head_name);
		phoneEdit = (EditText)findViewById(R.id.et_user_mobile);
		codeEdit = (EditText)findViewById(R.id.et_bind_yzm);
		getCodeButton = (Button)findViewById(R.id.user_getmsg_button);
		bindButton = (Button)findViewById(R.id.bt_bind_mobile);
		
		getCodeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		
		// Must follow setOnClickListener, which makes the view clickable again; in the reverse
		// order the button would start enabled.
		bindButton.setClickable(false);
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		
		// The header's menu icon is swapped for family_back, and openMenu simply closes the
		// screen.
		menuView.setImageResource(R.drawable.family_back);
		headPicView.setVisibility(View.INVISIBLE);
		headNameText.setTextColor(getResources().getColor(R.color.white));
		headNameText.setText("手机号绑定");
	}
	
	/**
	 * 初始化控件操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bindphone);

		initContext();
		initViews();
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {		
		switch(v.getId()){
		case R.id.user_getmsg_button:
			//获取验证码
			if(isPhoneValid()){
				requestVerifyCode(phoneEdit.getText().toString().trim());
			}
			break;
		case R.id.bt_bind_mobile:
			//绑定手机号码
			if(isPhoneValid()){
				bindMobile(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
			}
			break;
		}
	}
	
	public void openMenu(View view){
		finish();
	}	
	
	/**
	 * 判断是否输入了手机号码
	 * @return
	 */
	public boolean isPhoneValid(){
		boolean isValid = false;
		String phone;
		
		phone = phoneEdit.getText().toString().trim();
		// Checks stop at the first failure and show one toast each: blank first, then the
		// mobile-number format.
		if(phone.length() == 0 || phone.isEmpty()){
			ToastUtils.showToast(this, "手机号不能为空");
			return isValid;
		}
		
		if(!ContactDataUtil.isMobileNumber(phone)){
			ToastUtils.showToast(this, "手机号格式不正确");
			return isValid;
		}
		
		isValid = true;
		
		return isValid;		
	}
	
	/**
	 * 判断手机号与验证码是否已输入
	 * @return
	 */
	public boolean isFormValid(){
		// Silent check that runs on every keystroke, so it shows no toasts and only requires both
		// fields to be non-blank after trimming.
		boolean isValid = false;
		String phone;
		String code;
		
		phone = phoneEdit.getText().toString().trim();
		if(phone.length() == 0 || phone.isEmpty()){
			return isValid;
		}
		
		code = codeEdit.getText().toString().trim();
		if(code.length() == 0 || code.isEmpty()){
			return isValid;
		}
		
		isValid = true;
		return isValid;		
	}	

	/**
	 * 请求验证码
	 * @param mobilePhone
	 */
	private void requestVerifyCode(String mobilePhone){
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("action", "getverify");
		params.put("mobile", mobilePhone);
		params.put("opt", "3");
		
		appContext.requestJsonWithErrorListener("http://health.example:8866/act/json_201411/login.jsp", params, new VerifyCodeSuccessCallback(this), 
				new VerifyCodeErrorCallback(this));
	}
	
	/**
	 * 绑定手机号
	 * @param mobilePhone,verifyCode
	 */
	private void bindMobile(String mobilePhone, String verifyCode){
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("action", "bindMobile");
		params.put("userid", appContext.getUserId() + "");
		params.put("usermobile", mobilePhone);
		params.put("verify", verifyCode);
		
		appContext.requestJsonWithErrorListener("http://health.example:8866/act/json_201411/my.jsp", params, new BindPhoneSuccessCallback(this, mobilePhone), 
				new BindPhoneErrorCallback(this));
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(isFormValid()){
			// The enabled state uses bt_bind_phone_normal and the disabled state uses
			// bt_bind_phone_press.
			bindButton.setClickable(true);
			bindButton.setBackgroundResource(R.drawable.bt_bind_phone_normal);
		} else {
			bindButton.setClickable(false);
			bindButton.setBackgroundResource(R.drawable.bt_bind_phone_press);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	//发送广播，通知手机号已绑定
	final void sendBindBroadcast(String phone){
		Intent intent;
		
		intent = new Intent();
		intent.setAction("com.zc.molihealth.INDEX");
		// 131127 is passed unchanged in the action extra, with the bound number under bindphone.
		intent.putExtra("action", 131127);
		intent.putExtra("bindphone", phone);
		this.sendBroadcast(intent);
	}
}
