/*
 * Registers a new account by phone number: the user fills in mobile, SMS code, password and
 * repeated password, asks for a code, then submits. Every text change in the four fields and every
 * toggle of the terms checkbox decides again whether the register button is clickable.
 * validateInput repeats the checks, including the checkbox, just before submitRequest sends the
 * registration. submitRequest posts both the code request and the registration to one endpoint
 * through AppContext, passing a numeric mode so the response listener can tell the two apart,
 * while the three platform icons hand off to ShareHelper for third-party login.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.utility.ShareHelper;
import net.velsaro.app.util.ToastUtils;

public class UserRegister extends BaseActivity implements TextWatcher, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView titleView;
	private ImageView qqIcon, weixinIcon, sinaIcon;
	private TextView loginLink;// 用户登录
	private CheckBox clauseCheckBox;// 阅读同意条款
	private TextView clauseLink;// 条款链接
	private Button registerButton;// 注册
	private Button getCodeButton;// 获取短信验证码

	private ShareHelper shareHelper = null;

	/**
	 * 用户名 密码 验证码
	 * */
	EditText usernameInput;// 用户名
	EditText passwordInput;//密码
	private EditText repasswordInput;// 重复密码
	private EditText verifyInput;// 验证码

	AppContext appContext;

	private Boolean pending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setContentView must come before initViews, whose findViewById lookups need the inflated
		// layout; initSettings sets appContext and shareHelper, which the click handlers use.
		setContentView(R.layout.user_register);
		initSettings();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		loginLink = (TextView) findViewById(R.id.register_tv_login_mobile);
		registerButton = (Button) findViewById(R.id.user_register_button_mobile);
		qqIcon = (ImageView) findViewById(R.id.login_img_qq);
		weixinIcon = (ImageView) findViewById(R.id.login_img_weixin);
		sinaIcon = (ImageView) findViewById(R.id.login_img_sina);

		getCodeButton = (Button) findViewById(R.id.user_getmsg_button);

		clauseCheckBox = (CheckBox) findViewById(R.id.cb_register_tiaokuan_mobile);
		clauseLink = (TextView) findViewById(R.id.tv_register_mobile_tiaokuan_mobile);

		usernameInput = (EditText) findViewById(R.id.et_register_username_mobile);
		verifyInput = (EditText) findViewById(R.id.et_register_yzm);
		passwordInput = (EditText) findViewById(R.id.et_register_password_mobile);
		repasswordInput = (EditText) findViewById(R.id.et_register_repassword_mobile);

		titleView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		usernameInput.setOnClickListener(this);
		loginLink.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		clauseLink.setOnClickListener(this);
		clauseCheckBox.setOnCheckedChangeListener(this);

		usernameInput.addTextChangedListener(this);
		verifyInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
		repasswordInput.addTextChangedListener(this);

		// The button starts unclickable, with its disabled background; afterTextChanged and
		// onCheckedChanged switch it on once all four fields hold text.
		registerButton.setBackgroundResource(R.drawable.login_button_press);
		registerButton.setClickable(false);

		// 60000 ms in total with 1000 ms ticks, giving the code button a one-minute countdown
		// while the timer runs.
		countDownTimer = new CountDownTimerTask(60000, 1000);
	}

	private void initSettings() {
		getIntent();
		appContext = (AppContext) getApplication();

		// On API levels above 9 the thread policy permits every operation, including network and
		// disk access, on the main thread without StrictMode penalties.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		shareHelper = new ShareHelper(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box enables the button only when areFieldsFilled is true; unchecking always
		// disables it, whatever the fields hold.
		if (isChecked) {
			if (areFieldsFilled()) {
				registerButton.setBackgroundResource(R.drawable.login_selector);
				registerButton.setClickable(true);
			}
		} else {
			registerButton.setBackgroundResource(R.drawable.login_button_press);
			registerButton.setClickable(false);
		}
	}

	CountDownTimerTask countDownTimer;

	/*** 用户注册 获取短信验证码、注册 */
	private void submitRequest(int who) {
		// who selects the request: 0 asks for an SMS code for the trimmed mobile, and 1 sends the
		// registration with mobile, password, code, push registration id and mobile_type 1. Any
		// other value posts an empty parameter map.
		HashMap<String, String> params = new HashMap<String, String>();
		if (who == 0) {// 获取短消验证码
			params.put("action", "getverify");
			params.put("opt", "1");
			params.put("mobile", usernameInput.getText().toString().trim());
		} else if (who == 1) {// 用户注册
			params.put("action", "mobilereg");
			params.put("mobile", usernameInput.getText().toString().trim());
			params.put("password", passwordInput.getText().toString().trim());
			params.put("verify", verifyInput.getText().toString().trim());
			params.put("jpush_registrationid", cn.jpush.android.api.JPushInterface.getRegistrationID(this));
			params.put("mobile_type", "1");
		}
		// Both modes go to the same endpoint; the response listener gets who so it can handle a
		// code reply and a registration reply differently, and errors go to VerifyErrorListener.
		appContext.requestJsonWithVersion("http://hm.health-app.example:8866/act/json_201411/login.jsp", params,
				new VerifyResponseListener(this, who), new VerifyErrorListener(this));
	}

	/**
	 * Returns true only when all four trimmed fields are non-empty, so input made only of spaces
	 * counts as empty. It checks presence only, not length, matching passwords or the checkbox.
	 */
	public boolean areFieldsFilled() {
		boolean yes = false;
		String mobile = usernameInput.getText().toString().trim();
		String yzm = verifyInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String repassword = repasswordInput.getText().toString().trim();

		if (mobile.length() == 0 || mobile.isEmpty()) {// 手机号码

		} else if (yzm.length() == 0 || yzm.isEmpty()) {// 验证码

		} else if (password.length() == 0 || password.isEmpty()) {// 密码

		} else if (repassword.length() == 0 || repassword.isEmpty()) {// 重复密码

		} else {
			yes = true;
		}

		return yes;
	}

	/**
	 * Runs the checks in a fixed order, shows a toast for the first one that fails, and returns
	 * true only when all pass. The trimmed password must be 4 to 30 characters inclusive: "abc"
	 * (3) fails and "abcd" (4) passes. The repeat must equal the password exactly after trimming,
	 * and the SMS code is only checked for being non-empty.
	 */
	public boolean validateInput() {
		boolean isValid = false;
		String mobile = usernameInput.getText().toString().trim();
		String yzm = verifyInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String repassword = repasswordInput.getText().toString().trim();

		if (mobile.isEmpty()) {
			ToastUtils.showToast(this, "用户名不能为空");
		} else if (password.isEmpty()) {
			ToastUtils.showToast(this, "密码不能为空");
		} else if (password.length() < 4 || password.length() > 30) {
			ToastUtils.showToast(this, "密码必须为4~30个字符之间");
		} else if (!repassword.equals(password)) {
			ToastUtils.showToast(this, "两次输入密码不一致");
		} else if (yzm.isEmpty()) {
			ToastUtils.showToast(this, "验证码有误");
		} else if (!clauseCheckBox.isChecked()) {
			ToastUtils.showToast(this, "请阅读并且同意《悦康服务条款》");
		} else {
			isValid = true;
		}

		return isValid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:// 返回
			finish();
			break;
		case R.id.user_getmsg_button:// 获取验证码
			// Only an empty trimmed number is rejected here; no format check happens before the
			// code request.
			String mobile = usernameInput.getText().toString().trim();
			if (mobile.equals("")) {
				ToastUtils.showMessage(this, "手机号码不能为空");
			} else {
				submitRequest(0);
			}
			break;
		case R.id.login_img_qq:
			shareHelper.login(SHARE_MEDIA.QQ);
			break;
		case R.id.login_img_weixin:
			shareHelper.login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.login_img_sina:
			shareHelper.login(SHARE_MEDIA.SINA);
			break;
		case R.id.user_register_button_mobile:// 注册
			// validateInput shows its own toast on failure, so nothing more is needed when it
			// returns false.
			if (validateInput()) {
				submitRequest(1);
			}
			break;
		case R.id.tv_register_mobile_tiaokuan_mobile:// 服务条款
			Intent clause = new Intent(this, Clause.class);
			clause.putExtra("http_url", "http://www.health-app.example/download/service_agreement.html");
			startActivity(clause);
			break;
		case R.id.register_tv_login_mobile:// 用户登录
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after an edit to any of the four fields and does not look at the checkbox, which
		// validateInput covers at submit time. The background is reset only on the switch from
		// unclickable to clickable, while the disabling branch runs on every edit that leaves a
		// field empty.
		if (areFieldsFilled()) {
			if (!registerButton.isClickable()) {
				registerButton.setBackgroundResource(R.drawable.login_selector);
				registerButton.setClickable(true);
			}
		} else {
			registerButton.setBackgroundResource(R.drawable.login_button_press);
			registerButton.setClickable(false);
		}
	}

	/**
	 * 获取验证码计时
	 * */
	class CountDownTimerTask extends CountDownTimer {
		public CountDownTimerTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the button unclickable on every tick; integer division truncates, so 42500 ms
			// remaining shows as 42.
			getCodeButton.setClickable(false);
			getCodeButton.setText((millisUntilFinished / 1000) + "秒");

		}

		@Override
		public void onFinish() {
			// Restores the label and clickability once the full countdown ends.
			getCodeButton.setText("获取手机验证");
			getCodeButton.setClickable(true);
		}
	}

}
