/*
 * Signs a user in by phone number, with either an SMS code or a password; when the "addAccount"
 * extra is 1 it instead adds an account for the user already signed in. widgetClick checks the
 * input and calls sendRequest, which fills the shared userHttp and posts it through UserPresenter.
 * Replies come back in onSuccess or onItemResult, where a code-request reply may trigger a second
 * request that carries the server's random value. The fields phone, verifyCode, loginMode and
 * currentRequest are shared between these steps, so onSuccess reads whatever values they held when
 * the request went out. On a member reply the user is saved and the main screen opens.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.PreferenceHelper;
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
 * 使用短信验证码或密码登陆
 */

public class MoliPasswordLogin extends KJActivity implements TextWatcher, IndexedCallback {

    /**
     * Preferences file where onSuccess stores the member's "login_activity" value.
     */
    private static final String PREF_NAME = "MoliUserLogin";
    /**
     * Default for the "flag" extra; any value but 0 leaves through skipActivity after login, and 0
     * leaves through goToMain.
     */
    private static final int FLAG_DEFAULT = 1;
    /**
     * Request type codes passed to UserPresenter and echoed back; currentRequest holds the last
     * one sent, so onSuccess can tell a code-request reply from a login reply.
     */
    private static final int CODE_LOGIN = 2;
    private static final int TYPE_PASSWORD = 3;
    private static final int REQUEST_ADD_ACCOUNT = 8;
    private static final int REQUEST_SEND_CODE = 11;

    @BindView(id = R.id.framelayout)
    private RelativeLayout frameLayout;
    @BindView(click = true, id = R.id.iv_login_back)
    private ImageView backButton;
    @BindView(click = true, id = R.id.tv_yzm_login)
    private CheckedTextView codeLoginTab;
    @BindView(click = true, id = R.id.tv_password_login)
    private CheckedTextView passwordLoginTab;
    @BindView(click = true, id = R.id.password_start_login_button)
    private Button loginButton;
    @BindView(click = true, id = R.id.tv_yzm_time)
    private TextView countdownText;
    @BindView(click = true, id = R.id.tv_wj_password)
    private TextView forgotPasswordText;
    @BindView(id = R.id.et_login_phone_input)
    private EditText phoneInput;
    @BindView(id = R.id.et_login_psyzm_input)
    private EditText codeInput;

    private String phone;

    /**
     * Posts userHttp requests and reports back through this activity's IndexedCallback methods.
     */
    UserPresenter loginPresenter;
    /**
     * Holds the SMS code in code mode and the password in password mode; both are read from
     * codeInput.
     */
    private String verifyCode;
    private SmsCountDownTimer countDownTimer;
    private User user;
    /**
     * One request bean reused across requests, so fields set by an earlier request, such as the
     * mobile number, are still set for the next one.
     */
    private UserHttp userHttp;
    private InputMethodManager inputMethodManager;

    /**
     * Copied from the "flag" intent extra; decides which way onSuccess leaves after a login.
     */
    private int flag;
    private String imei;

    /**
     * Cleared in onDestroy so timer callbacks stop writing to the countdown text.
     */
    boolean isActive = true;
    /**
     * 1 when started with "addAccount" 1; code login then posts REQUEST_ADD_ACCOUNT with the
     * current user's sign and userid.
     */
    private int isAddAccount = 0;

    /**
     * Last request type passed to sendRequest or posted from onSuccess; -1 until the first
     * request.
     */
    private int currentRequest = -1;

    /**
     * 0 for SMS code login and 1 for password login; switched by the two tabs.
     */
    private int loginMode = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_login_password);
    }

    @Override
    public void initData() {
        super.initData();
        loginPresenter = new UserPresenter(aty, this);
        imei = JPushInterface.getUdid(this);
        // 60-second countdown that ticks once per second; onSuccess starts it after a code is
        // sent.
        countDownTimer = new SmsCountDownTimer(60000, 1000);
        // Loaded before login so add-account requests can reuse its sign and userid; onSuccess
        // fills and saves this same object.
        user = UserUtils.getUser(aty);
        userHttp = new UserHttp();
        flag = getIntent().getIntExtra("flag", FLAG_DEFAULT);
        isAddAccount = getIntent().getIntExtra("addAccount", 0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        phoneInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        // The button stays disabled until afterTextChanged finds valid input.
        loginButton.setClickable(false);
        loginButton.setEnabled(false);
        codeLoginTab.setChecked(true);
        passwordLoginTab.setChecked(false);
        phoneInput.setHint("请输入手机号码");
        codeInput.setHint("请输入验证码");

        countdownText.setVisibility(View.VISIBLE);
    }


    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()) {
            case R.id.iv_login_back:
                finish();
                break;
            case R.id.tv_yzm_time:
                // phone here is the trimmed value last stored by isInputValid on a text change,
                // not a fresh read of the field.
                if (TextUtils.isEmpty(phone)) {
                    ViewInject.toast(this, "手机号码不能为空");
                } else if (!MoliUtils.isElevenDigits(phone)) {
                    ViewInject.toast(this, "请输入正确的手机号码");
                } else {
                    sendRequest(REQUEST_SEND_CODE);
                }
                break;
            case R.id.tv_yzm_login://验证码登录
                // Switching tabs clears codeInput, which through afterTextChanged disables the
                // button again until the new input is valid.
                loginMode = 0;
                codeLoginTab.setChecked(true);
                passwordLoginTab.setChecked(false);
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
                phoneInput.setHint("请输入手机号码");
                codeInput.setHint("请输入验证码");
                countdownText.setVisibility(View.VISIBLE);
                forgotPasswordText.setVisibility(View.GONE);
                codeInput.setText("");
                // Code mode shows the digits in plain text with a phone keypad.
                codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
                codeInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                break;
            case R.id.tv_password_login://密码登录
                loginMode = 1;
                codeLoginTab.setChecked(false);
                passwordLoginTab.setChecked(true);
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
                phoneInput.setHint("请输入手机号码");
                codeInput.setHint("请输入密码");
                countdownText.setVisibility(View.GONE);
                forgotPasswordText.setVisibility(View.VISIBLE);
                codeInput.setText("");
                // Password mode asks for a password keyboard, and the transformation method masks
                // the characters.
                codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                codeInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case R.id.tv_wj_password://忘记密码
                if (TextUtils.isEmpty(phone)) {
                    ViewInject.toast(this, "手机号码不能为空");
                } else if (!MoliUtils.isElevenDigits(phone)) {
                    ViewInject.toast(this, "请输入正确的手机号码");
                } else {
                    // Hides the keyboard before opening the password reset screen, which gets the
                    // current phone number.
                    inputMethodManager = (InputMethodManager) getApplicationContext().
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
                    phone = phoneInput.getText().toString();
                    Intent intent = new Intent(aty, MoliGetPassword.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
                break;
            case R.id.password_start_login_button:
                // Read again, untrimmed, at click time, so the 11-digit check sees exactly what
                // was typed.
                phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ViewInject.toast(this, "手机号码不能为空");
                } else if (!MoliUtils.isElevenDigits(phone)) {
                    ViewInject.toast(this, "请输入正确的手机号码");
                } else {
                    verifyCode = codeInput.getText().toString();
                    // Code mode posts the login at once; password mode first posts
                    // REQUEST_SEND_CODE, and onSuccess sends the password login once that reply
                    // brings a random value.
                    if (loginMode == 0) {
                        if (TextUtils.isEmpty(verifyCode)) {
                            ViewInject.toast(this, "验证码不能为空");
                        } else {
                            sendRequest(CODE_LOGIN);
                        }
                    } else if (loginMode == 1) {
                        verifyCode = codeInput.getText().toString();
                        if (TextUtils.isEmpty(verifyCode)) {
                            ViewInject.toast(this, "密码不能为空");
                        } else {
                            sendRequest(REQUEST_SEND_CODE);
                        }
                    }
                }
                break;
        }
    }

    //设置是否可以行为
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // Stops the countdown so no more ticks arrive after the screen is gone.
        countDownTimer.cancel();
    }

    /**
     * 发起请求请求
     */
    private void sendRequest(int type) {
        // Recording the type first lets onSuccess decide how to handle the matching
        // HttpRequestMessage reply.
        currentRequest = type;
        if (type == REQUEST_SEND_CODE) {
            // Code request: mobile number with opt "1" and source "5". Types other than
            // REQUEST_SEND_CODE and CODE_LOGIN post nothing.
            userHttp.setMem_mobile(phone);
            userHttp.setOpt("1");
            userHttp.setSource("5");
            loginPresenter.postUserRequest(userHttp, REQUEST_SEND_CODE);
        } else if (type == CODE_LOGIN) {
            userHttp.setVerify(verifyCode);
            userHttp.setSource("5");
            userHttp.setMobile_imei(imei);
            // In add-account mode the current user's credentials go with the code, and the reply
            // arrives in onItemResult as REQUEST_ADD_ACCOUNT.
            if (isAddAccount == 1) {
                userHttp.setSign(user.getSign());
                userHttp.setUserid(user.getUserid());
                loginPresenter.postUserRequest(userHttp, REQUEST_ADD_ACCOUNT);
            } else {
                loginPresenter.postUserRequest(userHttp, CODE_LOGIN);
            }
        }
    }

    /**
     * 判断输入是否有效
     *
     * @return 返回true可以发送请求
     */
    private boolean isInputValid() {
        // Side effect: stores trimmed phone and verifyCode, which later click handlers reuse.
        phone = phoneInput.getText().toString().trim();
        if (!phone.isEmpty() && phone.length() == 11) {
            verifyCode = codeInput.getText().toString().trim();
            // Example: phone "13800000000" with code "12345" fails because the code has only 5
            // characters; "123456" passes and enables the login button.
            if (!verifyCode.isEmpty() && verifyCode.length() >= 6) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 更新登陆按钮可行性
        if (isInputValid()) {
            // Runs after each edit to either field.
            loginButton.setClickable(true);
            loginButton.setEnabled(true);
        } else {
            loginButton.setClickable(false);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errorCode, String msg, String execption) {
        // Server or network errors are only shown as a toast; no state is reset.
        ViewInject.toast(aty, msg);
    }

    @Override
    public void onItemResult(Object obj, int requestType) {
        if (obj instanceof HttpRequestMessage) {
            // Handles only an add-account reply: it toasts the server message, broadcasts login
            // success, hides the keyboard and closes the screen.
            if (requestType == REQUEST_ADD_ACCOUNT) {
                HttpRequestMessage httpRequestMessage = (HttpRequestMessage) obj;
                ViewInject.toast(aty, httpRequestMessage.getMessage());
                sendLoginBroadcast();
                inputMethodManager = (InputMethodManager) getApplicationContext().
                        getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
                finish();
            }
        }
    }

    @Override
    public void onSuccess(Object object) {
        if (object instanceof MoliPersonLoginBean) {
            //先将键盘收起来
            inputMethodManager = (InputMethodManager) getApplicationContext().
                    getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);

            MoliPersonLoginBean personLoginBean = (MoliPersonLoginBean) object;
            MoliPersonLoginBean.MemberBean memberBean = personLoginBean.getMember();
            // A reply with no member object leaves the user and the screen unchanged.
            if (memberBean != null) {
                user.setMem_mobile(memberBean.getMem_mobile());
                user.setMem_name(memberBean.getMem_name());
                user.setMem_sex(memberBean.getMem_sex());
                user.setMem_username(memberBean.getMem_username());
                user.setUserid(memberBean.getUserid());
                user.setMem_headpic(memberBean.getMem_headpic());
                user.setMem_birth(memberBean.getMem_birth());
                user.setMen_shengao(memberBean.getMen_shengao());
                user.setMen_tizhong(memberBean.getMen_tizhong());
                user.setSource("5");
                user.setUser_source(memberBean.getUser_source());
                // The sign is built from the userid plus the password in password mode, or an
                // empty second part in code mode, and is saved with the user.
                String sign = MoliUtils.buildSign(memberBean.getUserid(),
                        loginMode == 1 ? verifyCode : "");
                user.setSign(sign);
                //登录之后保存数据
                UserUtils.saveUser(aty, user);
                UserUtils.setAction(aty, "ACTION_INDEX_SUCCESS");

                // Only a non-empty activity value overwrites the stored one.
                if (memberBean.getActivity() != null && memberBean.getActivity().length() > 0) {
                    PreferenceHelper.write(aty, PREF_NAME, "login_activity", memberBean.getActivity());
                }

                if (flag == 0) {
                    goToMain();
                } else {
                    skipActivity(aty, MoliHealthMain.class);
                }
            }

        } else if (object instanceof HttpRequestMessage) {
            HttpRequestMessage httpRequestMessage = (HttpRequestMessage) object;
            // Reply to REQUEST_SEND_CODE: the server's random value is attached and the login
            // follows, as type 1 carrying the code in code mode or type 3 carrying the password in
            // password mode.
            if (REQUEST_SEND_CODE == currentRequest) {
                if (loginMode == 0) {
                    currentRequest = 1;
                    userHttp.setMem_password("");
                    userHttp.setVerify(verifyCode);
                } else if (loginMode == 1) {
                    currentRequest = 3;
                    userHttp.setMem_password(verifyCode);
                    userHttp.setVerify("");
                }
                userHttp.setMem_mobile(phone);
                userHttp.setOpt("1");
                userHttp.setSource("5");
                userHttp.setRandom(httpRequestMessage.getRandom());
                loginPresenter.postUserRequest(userHttp, currentRequest);
            } else {
                // Any other HttpRequestMessage starts the 60-second countdown and shows the server
                // message.
                countDownTimer.start();
                countdownText.setVisibility(View.VISIBLE);
                ViewInject.toast(aty, httpRequestMessage.getMessage());
            }

        } else {
            // Anything other than a member bean or a message is reported with a generic error
            // toast.
            ViewInject.toast(aty, "对象错误");
        }
    }

    /**
     * 倒计时类
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Text shown when the 60 seconds run out, unless the activity has been destroyed.
            if (isActive) {
                countdownText.setText("重新获取");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isActive) {
                // Integer division drops the remainder; for example, 59400 ms left shows "59s".
                countdownText.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

    /**
     * 发送登录成功的广播,通知该用户是登录成功的用户
     */
    private void sendLoginBroadcast() {
        Intent intent = new Intent();
        // Broadcasts the success action, with the numeric "action" extra, to receivers of
        // ACTION_INDEX_SUCCESS.
        intent.setAction("ACTION_INDEX_SUCCESS");
        intent.putExtra("action", 131091);
        sendBroadcast(intent);
    }

    /**
     * 跳转主页
     */
    private void goToMain() {
        Intent intent = new Intent(aty, MoliHealthMain.class);
        // Opens the main screen with id 0 and closes this one; used when flag is 0.
        intent.putExtra("id", 0);
        startActivity(intent);
        finish();
    }

}
