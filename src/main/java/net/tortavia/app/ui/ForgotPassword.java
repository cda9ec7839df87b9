/*
 * Password reset screen. The user requests an SMS verification code for a phone number, then
 * submits the code with a new password typed twice. This activity watches all four inputs and
 * keeps the submit button unclickable, with the pressed background, until each is non-empty after
 * trimming. On submit, validateForm checks the fields one by one and compares the two passwords.
 * sendRequest builds the parameters for either the code request (type 0) or the reset (type 1) and
 * queues them through AppContext. The reply goes to listeners that are told which type was sent.
 * VerifyCodeTimer is a countdown that, while running, locks the get-code button and shows the
 * seconds left.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

public class ForgotPassword extends BaseActivity implements TextWatcher, View.OnClickListener {

	/**身份输入框**/
	EditText  phoneInput;
	/** 验证码输入框**/
	private EditText codeInput;
	/**密码输入框**/
	EditText  newPwdInput;
	/** 重复输入密码 **/
	private EditText confirmPwdInput;
	private TextView titleView; 
	private Button submitButton;
	private Button getCodeButton;
	AppContext appContext;
	VerifyCodeTimer timer;
	private Boolean codeSent = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password); 
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		appContext = (AppContext) getApplication(); 
		titleView = (TextView) findViewById(R.id.tv_title);
		submitButton = (Button)findViewById(R.id.forgot_password_btn);
		getCodeButton = (Button)findViewById(R.id.btn_forgot_getyzm);
		phoneInput = (EditText)findViewById(R.id.et_forgot_id);
		codeInput = (EditText)findViewById(R.id.et_forgot_yzm);
		newPwdInput = (EditText)findViewById(R.id.et_newpwd);
		confirmPwdInput = (EditText)findViewById(R.id.et_renewpwd);
		titleView.setOnClickListener(this); 
		submitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(this);
		codeInput.addTextChangedListener(this);
		newPwdInput.addTextChangedListener(this);
		confirmPwdInput.addTextChangedListener(this);
		// Sets the disabled look up front because afterTextChanged only runs once the user edits a
		// field.
		submitButton.setBackgroundResource(R.drawable.login_button_press);
		submitButton.setClickable(false);
		// Sixty seconds in total, with one tick per second.
		timer = new VerifyCodeTimer(60000, 1000);
	}


	/**
	 * 倒计时任务
	 *
	 */
	class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval); 
		} 

		//计时过程
		@Override 
		public void onTick(long l) { 
			//设置等待抬头  
			getCodeButton.setClickable(false);
			// Integer division truncates: a tick value of 58997 ms shows "58秒", not 59.
			getCodeButton.setText(l /1000 + "秒");
		} 
		//计时完毕
		@Override 
		public void onFinish() {
			// Restores the button's label and re-enables it so a new code can be requested.
			getCodeButton.setText("获取手机验证");
			getCodeButton.setClickable(true); 
		} 
	}   

	public boolean allFieldsFilled() {
		boolean filled = false;
		String phone = phoneInput.getText().toString().trim(); 
		// A field counts as filled only when it is non-empty after trimming, so "   " fails. The
		// checks go in order: phone, code, new password, confirmation.
		if (phone.length() != 0 && !phone.isEmpty()) {
			String yanzhengma = codeInput.getText().toString().trim();
			if (yanzhengma.length() != 0 && !yanzhengma.isEmpty()) {
				String password = newPwdInput.getText().toString().trim();
				if (password.length() != 0 && !password.isEmpty()) {
					String renewpassword = confirmPwdInput.getText().toString().trim(); 
					if (renewpassword.length() != 0 && !renewpassword.isEmpty()) {
						filled = true;
					}
				}
			}
		}
		return filled;
	} 

	/** 
	 * 验证修改密码表单 
	 */
	public boolean validateForm() {
		boolean valid = false;
		// Only the first failing check shows its warning. An empty confirmation with a filled new
		// password shows the mismatch warning, because the comparison uses the trimmed texts.
		String pwd  = confirmPwdInput.getText().toString().trim();
		if(phoneInput.getText().toString().trim().equals("")){
			ToastUtils.showWarning(this,"手机号不能为空");
		}
		else if(codeInput.getText().toString().trim().equals("")){
			ToastUtils.showWarning(this,"验证码不能为空");
		}
		else if(newPwdInput.getText().toString().trim().equals("")){
			ToastUtils.showWarning(this,"密码不能为空");
		}
		else if(! pwd.equals(newPwdInput.getText().toString().trim())){
			ToastUtils.showWarning(this,"两次输入密码不一致");
		}else{
			valid = true;
		}
		return valid;
	} 


	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.tv_title:
			// Tapping the title opens the login screen.
			this.startActivity(new Intent(ForgotPassword.this, UserLogin.class));
			break;
		case R.id.btn_forgot_getyzm:
			// Requesting a code needs only the phone number; an empty one shows a warning and
			// sends nothing.
			if(phoneInput.getText().toString().trim().equals("")){
				ToastUtils.showWarning(this,"手机号码不能为空");
				break;
			}else {
				sendRequest(0);
			} 
			break;	
		case R.id.forgot_password_btn:
			// This case is reached only when all four fields are filled, because the button is
			// unclickable until then.
			if(validateForm()){ 
				sendRequest(1);
			}
			break;
		default:
			break;
		}
	}

	/** 请求接口 */
	private void sendRequest(int sendType) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Only 0 and 1 are handled; any other value would send an empty map.
		if (sendType == 0) { // 获取验证码
			param.put("action", "getverify"); 
			param.put("opt", "2"); 
			param.put("mobile", phoneInput.getText().toString().trim());
		} else if (sendType == 1) { // 完成编辑
			param.put("action", "getpwd");  
			param.put("mobile", phoneInput.getText().toString().trim());
			param.put("verify", codeInput.getText().toString().trim());
			param.put("newpassword", newPwdInput.getText().toString().trim()); 
			// The push service's registration ID for this device is sent along with the new
			// password.
			param.put("jpush_registrationid",JPushInterface.getRegistrationID(this));//极光推送设备ID
			param.put("mobile_type", "1");//设备类型
		}  
		// Both request types use the same endpoint. The sendType passed to the success listener is
		// what lets it tell a code request from a reset.
		appContext.enqueueRequest("http://api.app.example:8866/act/json_201411/login.jsp", param, new RequestSuccessListener(this, sendType), new RequestErrorListener(this));  
	}
	 
 
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	@Override
	public void afterTextChanged(Editable s) { 
		// Runs after each edit in any of the four inputs, so the button always matches their
		// current contents.
		if (allFieldsFilled()) {
			submitButton.setBackgroundResource(R.drawable.login_selector);
			submitButton.setClickable(true);
		} else {
			submitButton.setBackgroundResource(R.drawable.login_button_press);
			submitButton.setClickable(false); 
		}
		
	}
}
