/*
 * Lets the user reset their password with an SMS verification code and then signs them in with the
 * new password. Tapping the code button starts a 60-second ResendTimer and a two-step request. The
 * first reply carries a random value, which is posted back under STATE_CODE_SENT; pendingAction
 * records which step a reply belongs to. The title-bar menu button is enabled only while all three
 * fields hold text. A MoliPersonLoginBean reply saves the user and opens the main screen.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliPersonLoginBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.view.IndexedCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * Gets its request results through the IndexedCallback methods, and watches its three inputs
 * through the TextWatcher methods.
 */
public class MoliResetPassword extends TitleBarActivity implements TextWatcher,
		IndexedCallback {

	@BindView(id = R.id.user_getmsg_button, click = true)
	private TextView getCodeButton;

	@BindView(id = R.id.input_yzm, click = true)
	private EditText codeInput;

	@BindView(id = R.id.setting_password, click = true)
	private EditText passwordInput;

	@BindView(id = R.id.verify_password, click = true)
	private EditText confirmInput;

	/**
	 * Created in initData and started on each code request; it is cancelled in onDestroy.
	 */
	private ResendTimer countDownTimer;// 计时器
	/**
	 * Cleared in onDestroy so that timer callbacks arriving after that leave the views alone.
	 */
	boolean active = true;
	private static final int STATE_CODE_SENT = 1;
	private static final int ACTION_RESET_PASSWORD = 4;
	private static final int ACTION_SEND_CODE = 11;
	/**
	 * Holds the action of the request in flight; onSuccess reads it to tell the code-request reply
	 * apart from later replies.
	 */
	private int pendingAction = -1;
	private User user;// 用户

	private UserHttp userHttp;
	private UserPresenter apiRequester;

	private InputMethodManager inputMethodManager;// 输入法管理器

	private String phone;
	/**
	 * Filled by validatePassword and read later by sendRequest and by onSuccess when it builds the
	 * sign.
	 */
	private String password;
	private String verifyCode;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_reset_password);
	}

	@Override
	public void initData() {
		super.initData();
		phone = getIntent().getStringExtra("phone");
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		// From API level 10 on, the current thread's StrictMode policy is replaced with one that
		// permits everything.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Runs for 60 000 ms and ticks every 1000 ms, so the button counts down from about 59s.
		countDownTimer = new ResendTimer(60 * 1000, 1000);
		user = UserUtils.loadUser(aty);
		userHttp = new UserHttp();
		// Every request from this screen sends this device id as the IMEI field.
		userHttp.setMobile_imei(JPushInterface.getUdid(this));
		apiRequester = new UserPresenter(aty, this);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		getCodeButton.setClickable(true);
		getCodeButton.setBackgroundResource(R.drawable.login_button_normal);
		getCodeButton.setTextColor(getResources().getColor(R.color.white));
		// 设置输入内容监听
		codeInput.setOnFocusChangeListener(focusListener);
		passwordInput.setOnFocusChangeListener(focusListener);
		confirmInput.setOnFocusChangeListener(focusListener);
		codeInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
		confirmInput.addTextChangedListener(this);

	}

	// 输入框焦点监听器
	final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editView = (EditText) v;
			switch (editView.getId()) {
			case R.id.verify_password:
			case R.id.setting_password:
			case R.id.input_yzm:
				break;
			}
		}
	};

	/**
	 * Runs before the edit is applied, so it sees the old text; onTextChanged and afterTextChanged
	 * run the same check again on the new text.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		updateSubmitButton();
	}

	/**
	 * Enables the menu button in white, or disables it in grey, from the current field contents.
	 */
	private void updateSubmitButton() {
		if (isFormFilled()) {
			menuText.setTextColor(aty.getResources().getColor(R.color.white));
			menuText.setClickable(true);
		} else {
			menuText.setTextColor(aty.getResources().getColor(R.color.black_9));
			menuText.setClickable(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateSubmitButton();
	}

	/**
	 * 检测输入框是否均已填写
	 */
	public boolean isFormFilled() {
		boolean isFilled = true;
		String verifyStr = codeInput.getText().toString().trim();
		if (verifyStr.length() == 0 || verifyStr.isEmpty()) {
			isFilled = false;
		} else {
			String passStr = passwordInput.getText().toString().trim();
			if (passStr.length() == 0 || passStr.isEmpty()) {
				isFilled = false;
			} else {
				String cPassStr = confirmInput.getText().toString().trim();
				if (cPassStr.length() == 0 || cPassStr.isEmpty()) {
					isFilled = false;
				}
			}
		}
		return isFilled;
	}

	@Override
	public void showProcess(boolean isShow) {

	}

	@Override
	public void showErrorInfo(int actionFlag, String errInfo, String errCode) {
		ViewInject.toast(aty, errInfo);
	}

	@Override
	public void onItemResult(Object obj, int actionFlag) {

	}

	@Override
	public void onSuccess(Object object) {
		// A login reply copies the member profile into the stored user, marks the source as "5"
		// and builds the sign from the user id and the password kept by validatePassword.
		if (object instanceof MoliPersonLoginBean) {
			MoliPersonLoginBean mlb = (MoliPersonLoginBean) object;
			MoliPersonLoginBean.MemberBean member = mlb.getMember();
			if (member != null) {
				// 设定用户身份
				user.setMem_mobile(member.getMem_mobile());
				user.setMem_name(member.getMem_name());
				user.setMem_sex(member.getMem_sex());
				user.setMem_username(member.getMem_username());
				user.setUserid((member.getUserid()));
				user.setMem_headpic(member.getMem_headpic());
				user.setMem_birth(member.getMem_birth());
				user.setMen_shengao(member.getMen_shengao());
				user.setMen_tizhong(member.getMen_tizhong());
				user.setSource("5");
				// 构建签名
				String sign = MoliUtils.buildUserSign(member.getUserid(),
						password);
				user.setSign(sign);
				user.setMem_password(password);
				// 保存用户信息
				UserUtils.saveUser(aty, user);
				// 转入主界面
				UserUtils.saveFlag(aty, "ACTION_INDEX_SUCCESS");
				showActivity(aty, MoliHealthMain.class);
			}
		} else if (object instanceof HttpRequestMessage) {
			HttpRequestMessage rm = (HttpRequestMessage) object;
			// The first reply to a code request is answered by posting its random value back under
			// STATE_CODE_SENT. Because pendingAction then changes, the next HttpRequestMessage
			// reply shows the "code sent" toast.
			if (ACTION_SEND_CODE == pendingAction) {
				pendingAction = STATE_CODE_SENT;
				userHttp.setMem_mobile(phone);
				userHttp.setOpt("2");
				userHttp.setSource("5");
				userHttp.setRandom(rm.getRandom());
				apiRequester.postUserRequest(userHttp, STATE_CODE_SENT);
			} else {
				ViewInject.toast(aty, "验证码已发送到手机");
			}

		} else {
			ViewInject.toast(aty, "对象错误");
		}

	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// active is cleared before the manual onFinish call, so that call does not change the
		// button.
		active = false;
		countDownTimer.cancel();
		countDownTimer.onFinish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		titleText.setText("重置密码");
		menuText.setVisibility(View.VISIBLE);
		menuText.setText("完成");
		menuImage.setVisibility(View.GONE);
		menuText.setTextColor(aty.getResources().getColor(R.color.black_9));
		// The button stays disabled until text in the fields makes updateSubmitButton enable it.
		menuText.setClickable(false);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.user_getmsg_button:
			sendRequest(ACTION_SEND_CODE);
			break;
		}
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before validation shows any toast.
		inputMethodManager.hideSoftInputFromWindow(menuText.getWindowToken(),
				0);
		if (validatePassword()) {
			sendRequest(ACTION_RESET_PASSWORD);
		}
	}

	/**
	 * Checks in this order and stops at the first failure: the password is not empty, it has 4 to
	 * 30 characters after trimming (3 or 31 fail), the confirmation matches, and the code is not
	 * empty. As side effects it stores password and verifyCode, which the reset request needs.
	 */
	public boolean validatePassword() {
		boolean isCorrectPassword = false;
		password = passwordInput.getText().toString().trim();
		if (password.isEmpty()) {
			ViewInject.toast(MoliResetPassword.this, "密码不能为空");
		} else {
			int length = password.length();
			if (length < 4 || length > 30) {
				ViewInject.toast(MoliResetPassword.this, "密码必须为4~30个字符之间");
			} else {
				String confirm = confirmInput.getText().toString().trim();
				if (!confirm.equals(password)) {
					ViewInject.toast(MoliResetPassword.this, "两次输入密码不一致");
				} else {
					verifyCode = codeInput.getText().toString().trim();
					if (verifyCode.isEmpty()) {
						ViewInject.toast(MoliResetPassword.this, "验证码有误");
					} else {
						isCorrectPassword = true;
					}
				}
			}
		}
		return isCorrectPassword;
	}

	private void sendRequest(int action) {
		// Set before posting so that onSuccess can pair the reply with this action.
		pendingAction = action;
		if (action == ACTION_SEND_CODE) {
			// Starts the countdown as soon as the request is sent, whatever the result turns out
			// to be.
			countDownTimer.start();
			userHttp.setMem_mobile(phone);
			userHttp.setOpt("2");
			userHttp.setSource("5");
			apiRequester.postUserRequest(userHttp, ACTION_SEND_CODE);
		} else if (action == ACTION_RESET_PASSWORD) {
			// Mobile and opt are set here as in the send-code branch, so the request is complete
			// even without a code request in this session.
			userHttp.setMem_mobile(phone);
			userHttp.setOpt("2");
			userHttp.setMem_password(password);
			userHttp.setVerify((verifyCode));
			userHttp.setSource("5");
			apiRequester.postUserRequest(userHttp, ACTION_RESET_PASSWORD);
		}
	}

	/**
	 * Shows the seconds left on the code button and makes it unclickable until the countdown ends.
	 * Then the button is restored with the re-request label.
	 */
	class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (active) {
				getCodeButton.setText("重新获取");
				getCodeButton.setTextColor(aty.getResources().getColor(
						R.color.white));
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.login_button_normal);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (active) {
				getCodeButton.setClickable(false);
				// Integer division rounds down; for example, 45 800 ms left shows "45s".
				getCodeButton.setText(millisUntilFinished / 1000 + "s");
				getCodeButton.setTextColor(aty.getResources().getColor(
						R.color.black_9));
				getCodeButton
						.setBackgroundResource(R.drawable.login_button_press);
			}
		}

	}
}
