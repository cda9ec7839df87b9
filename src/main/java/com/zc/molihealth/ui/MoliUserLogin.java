/*
 * Runs a two-step phone login screen in which one edit field first takes an eleven-digit phone
 * number and then the verification code. A first request returns a random value, and that value is
 * attached to a second request that sends the code. Once the code is entered, a login request or
 * an account-add request is made. Every request goes through the presenter, and results come back
 * to onSuccess, onItemResult or showErrorInfo, which use requestState and loginStep to choose the
 * next step. A successful login copies the member data into the stored User, saves it and opens
 * the main activity.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.zc.molihealth.ui.presenter.UserCallback;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.view.IndexedCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * Description: 手机号验证码登录
 */
public class MoliUserLogin extends KJActivity implements TextWatcher, IndexedCallback {

    /**
     * Becomes requestState after the first code request succeeds, so the next HttpRequestMessage
     * in onSuccess is treated as confirmation that the code was sent.
     */
    private final static int REQUEST_SEND_CODE = 1; //发送验证码
    private final static int REQUEST_LOGIN = 2;//登录

    @BindView(id = R.id.framelayout)
    RelativeLayout rootLayout;

    @BindView(id = R.id.tv_regist_phone_number)
    private TextView phoneText;

    @BindView(id = R.id.tv_yzm_time)
    private TextView countdownText;

    @BindView(click = true, id = R.id.start_login_button)
    private Button loginButton;

    @BindView(id = R.id.tv_yzm_tishi)
    private TextView tipText;

    @BindView(click = true, id = R.id.et_login_input)
    private EditText inputEdit;

    @BindView(id = R.id.tv_regist)
    private CheckedTextView registText;

    @BindView(click = true, id = R.id.iv_login_back)
    private ImageView backImage;

    private InputMethodManager inputMethodManager;

    /**
     * Created once in initData and started each time a code is confirmed as sent.
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * Read from storage at start; a successful login overwrites its fields and saves it, and the
     * account-add path sends its sign and userid.
     */
    private User user;

    /**
     * A single request object is reused for every call, so fields set for the code requests, such
     * as the mobile number and opt, are still present when the login request is posted.
     */
    private UserHttp userHttp;
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_login);
    }

    @Override
    public void initData() {
        super.initData();
        // Passes this activity as the callback, so responses arrive in onSuccess, onItemResult and
        // showErrorInfo.
        presenter = new UserPresenter(aty, this);
        mobileImei = JPushInterface.getUdid(this);
        // Runs for 60 seconds with one tick per second; onTick shows whole seconds by integer
        // division, so 45300 ms left displays "45s".
        countDownTimer = new VerifyCodeTimer(60000, 1000);
        user = UserUtils.readUser(aty);
        userHttp = new UserHttp();
        // Defaults to 1. A value of 0 changes what both exitLogin and a successful login do next.
        launchFlag = getIntent().getIntExtra("flag", 1);
        // A value of 1 sends the login as REQUEST_ADD_ACCOUNT with the current user's credentials
        // instead of REQUEST_LOGIN.
        addAccount = getIntent().getIntExtra("addAccount", 0);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        inputEdit.addTextChangedListener(this);

        // The button stays disabled until afterTextChanged finds the input acceptable for the
        // current step.
        loginButton.setClickable(false);
        loginButton.setEnabled(false);

        // Stays hidden until the code has been sent, when it shows the masked number.
        phoneText.setVisibility(View.GONE);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iv_login_back://后退
                exitLogin();
                break;
            case R.id.start_login_button: //登录

                // In step 0 the field holds the phone number and the button asks for a code; in
                // step 1 it holds the code and the button logs in.
                if (loginStep == 0) {
                    phoneNumber = inputEdit.getText().toString();
                    if (phoneNumber.equals("")) {
                        ViewInject.toast(this, "手机号码不能为空");
                        return;
                    }
                    if (!MoliUtils.isElevenDigits(phoneNumber)) {
                        ViewInject.toast(this, "请输入正确的手机号码");
                        return;
                    }
                    sendRequest(REQUEST_GET_CODE);
                } else {
                    verifyCode = inputEdit.getText().toString();
                    // phoneNumber was kept from step 0. If either value is blank, nothing is sent.
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode)) {
                        sendRequest(REQUEST_LOGIN);
                    }
                }
                break;
        }
    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        // Hides the keyboard before the screen is left.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        // With launchFlag 0, a default user with userid 10000000 and a signature built from an
        // empty string is saved and announced before the main screen opens; otherwise the activity
        // only closes.
        if (launchFlag == 0) {
            User user = new User();
            user.setUserid(10000000);
            user.setSign(MoliUtils.buildSignature(user.getUserid(), ""));
            user.setSource("1");
            UserUtils.saveUser(aty, user);
            UserUtils.notifyAction(aty, "ACTION_INDEX_SUCCESS");
            goToMain();
        } else {
            finish();
        }
    }

    private String verifyCode;
    private String mobileImei;
    private int launchFlag;
    private String phoneNumber;
    private UserCallback presenter;

    private void sendRequest(int requestCode) {
        // Both code requests return an HttpRequestMessage, so the recorded request type is how
        // onSuccess tells the two responses apart.
        this.requestState = requestCode;
        if (requestCode == REQUEST_GET_CODE) {
            userHttp.setMem_mobile(phoneNumber);
            userHttp.setOpt("1");
            userHttp.setSource("5");
            presenter.postUserRequest(userHttp, REQUEST_GET_CODE);
        } else if (requestCode == REQUEST_LOGIN) {
            userHttp.setVerify(verifyCode);
            userHttp.setSource("5");
            userHttp.setMobile_imei(mobileImei);
            // The account-add result is handled in onItemResult, not in the login branch of
            // onSuccess.
            if (addAccount == 1) {
                userHttp.setSign(user.getSign());
                userHttp.setUserid(user.getUserid());
                presenter.postUserRequest(userHttp, REQUEST_ADD_ACCOUNT);
            } else {
                presenter.postUserRequest(userHttp, REQUEST_LOGIN);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 是否满足登录条件[手机号码已输入并且验证码已输入]>>登录按钮才可用
     */
    private boolean isInputValid() {
        // This also writes the trimmed text into phoneNumber or verifyCode. Step 0 needs exactly
        // 11 characters, and step 1 needs any non-empty code.
        if (this.loginStep == 0) {
            phoneNumber = inputEdit.getText().toString().trim();
            if (phoneNumber.isEmpty() || phoneNumber.length() != 11) {
                return false;
            }
        } else {
            verifyCode = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including the programmatic clear in onSuccess. That clear
        // disables the button again because the code field is then empty.
        if (isInputValid()) {
            loginButton.setClickable(true);
            loginButton.setEnabled(true);
        } else {
            loginButton.setClickable(false);
            loginButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // active is cleared before the timer is touched, so the direct onFinish call below leaves
        // the views unchanged.
        active = false;
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    /**
     * Guards the timer callbacks so they stop updating views after onDestroy.
     */
    boolean active = true;

    @Override
    public void showProcess(boolean ifshow) {

    }

    @Override
    public void showErrorInfo(int actionId, String errorMsg, String failureMsg) {
        ViewInject.toast(aty, errorMsg);
    }


    private static final int REQUEST_GET_CODE = 11;//获取验证码
    private static final int REQUEST_ADD_ACCOUNT = 8;//切换账号
    private int addAccount = 0;
    /**
     * Starts at -1 and is set by sendRequest, then moved to REQUEST_SEND_CODE by onSuccess.
     */
    private int requestState = -1;
    @Override
    public void onItemResult(Object result, int requestCode) {
        // Only account-add responses are acted on here. They show the server message, broadcast
        // the login action, hide the keyboard and close the screen.
        if (result instanceof HttpRequestMessage) {
            if (requestCode == REQUEST_ADD_ACCOUNT) {
                HttpRequestMessage data = (HttpRequestMessage) result;
                ViewInject.toast(aty, data.getMessage());
                sendLoginBroadcast();
                inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
                finish();
            }
        }
    }

    /**
     * Step 0 is phone entry and step 1 is code entry. It becomes 1 once the code is sent and is
     * not set back to 0 in this class.
     */
    private int loginStep = 0;

    /**
     * 成功
     */
    @Override
    public void onSuccess(Object result) {

        // A login response. The keyboard is hidden first because the screen is about to be left.
        if (result instanceof MoliPersonLoginBean) {
            inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
            MoliPersonLoginBean data = (MoliPersonLoginBean) result;
            MoliPersonLoginBean.MemberBean memberBean = data.getMember();
            // If the member is null, nothing else happens and the screen stays open.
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
                // The signature is rebuilt locally from the new userid instead of being taken from
                // the response.
                String sign = MoliUtils.buildSignature(memberBean.getUserid(), "");
                user.setSign(sign);
                UserUtils.saveUser(aty, user);

                UserUtils.notifyAction(aty, "ACTION_INDEX_SUCCESS");
                // The activity value is stored in preferences only when it is non-empty.
                if (memberBean.getActivity() != null && memberBean.getActivity().length() > 0) {
                    PreferenceHelper.write(aty, "MoliUserLogin", "login_activity", memberBean.getActivity());
                }
                if (launchFlag == 0) {
                    goToMain();
                } else {
                    skipActivity(aty, MoliHealthMain.class);
                    finish();
                }
            }
        } else if (result instanceof HttpRequestMessage) {
            HttpRequestMessage data = (HttpRequestMessage) result;
            // This is the first response, so its random value is forwarded with a second request
            // that sends the code.
            if (REQUEST_GET_CODE == requestState) {
                requestState = REQUEST_SEND_CODE;
                userHttp.setMem_mobile(phoneNumber);
                userHttp.setOpt("1");
                userHttp.setSource("5");
                userHttp.setRandom(data.getRandom());
                presenter.postUserRequest(userHttp, REQUEST_SEND_CODE);

            } else {
                // This is the second response, so the screen switches to code entry and starts the
                // countdown.
                countDownTimer.start();
                countdownText.setVisibility(View.VISIBLE);
                loginStep = 1;
                registText.setText("登录");
                tipText.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.VISIBLE);
                loginButton.setEnabled(false);
                loginButton.setClickable(false);
                loginButton.setText("登 录");
                // Masks the middle four digits. For "12345678901", the prefix is the first 3
                // characters "123" and lastText is "8901", giving "123****8901". This relies on
                // the 11-digit check made before the request.
                String subPhoneNumber = phoneNumber.substring(3);
                String text = phoneNumber.substring(0, phoneNumber.length() - subPhoneNumber.length());
                String lastText = phoneNumber.substring(7);
                String maskedNumber = text + "****" + lastText;
                phoneText.setText(maskedNumber);
                // Clearing the field triggers afterTextChanged in step 1, which disables the
                // button until a code is typed.
                inputEdit.setText("");
                inputEdit.setHint("请输入验证码");
                ViewInject.toast(aty, data.getMessage());
            }
        } else {
            ViewInject.toast(aty, "对象错误");
        }
    }

    /**
     * 跳转主页面
     */
    private void goToMain() {
        // Opens the main activity with id 0 and closes this screen.
        Intent intent = new Intent(aty, MoliHealthMain.class);
        intent.putExtra("id", 0);
        startActivity(intent);
        finish();
    }


    /**
     * 发送 ACTION_INDEX_SUCCESS 广播
     */
    private void sendLoginBroadcast() {
        // Broadcast after an account is added, carrying an action extra along with the action
        // string.
        Intent bundle = new Intent();
        bundle.setAction("ACTION_INDEX_SUCCESS");
        bundle.putExtra("action", 131091);
        sendBroadcast(bundle);
    }

    /**
     * 验证码计时器
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Offers a new code request text only while the activity is alive.
            if (active) {
                countdownText.setText("重新获取");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (active) {
                countdownText.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume below so the push library tracks this screen's pause
        // and resume.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with no key repeat, is routed through exitLogin and consumed,
        // so the launchFlag handling also applies to the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
