/*
 * Runs a two-step password reset for the phone number passed in the intent's "phone" extra. In
 * step 0 the shared inputField takes the SMS code, and in step 1 it takes the new password; its
 * text watcher enables nextButton only for non-blank input. Tapping resendText sends a code
 * request and starts a 60-second countdown, and the success of that request chains a verify
 * request carrying the returned random value. The reset reply, a MoliPersonLoginBean, is copied
 * into the stored User, which is then signed, saved and broadcast before the main screen opens.
 */
package com.zc.molihealth.ui;

import android.os.Build;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zc.moli.lib.kjframe.KJActivity;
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
 * @note 找回密码界面
 */
public class  MoliGetPassword extends KJActivity implements TextWatcher, IndexedCallback {

    @BindView(id = R.id.et_getpassword_input)
    private EditText inputField;
    @BindView(id = R.id.iv_getpassword_back, click = true)
    private ImageView backButton;
    @BindView(id = R.id.tv_getpassword_title)
    private TextView titleText;
    @BindView(id = R.id.tv_getpassword_yzm_tishi)
    private TextView tipText;
    @BindView(id = R.id.tv_getpassword_phone_number)
    private TextView phoneText;
    @BindView(id = R.id.tv_getpassword_yzm_time, click = true)
    private TextView resendText;
    @BindView(id = R.id.start_getpassword_button, click = true)
    private Button nextButton;
    @BindView(id = R.id.framelayout)
    RelativeLayout frameLayout;
    private InputMethodManager inputMethodManager;


    /**
     * These request codes are passed to UserPresenter. requestType remembers the last one sent, so
     * onSuccess can tell which request an HttpRequestMessage answers.
     */
    private static final int REQ_VERIFY = 1;
    private static final int REQ_RESET = 4;// 重设密码
    private static final int REQ_SEND_CODE = 11;// 发送验证码
    private int requestType = -1;
    private UserHttp userHttp;
    private UserPresenter requester;
    private User user;

    private CodeCountDown countDown;
    private String verifyCode;
    private String password;
    private String phone;
    /**
     * step is 0 while the field holds the verification code and 1 while it holds the new password.
     * widgetClick switches it and reconfigures the title, tip, phone label, input type and button
     * to match.
     */
    private int step = 0;
    /**
     * Cleared in onDestroy so the countdown callbacks stop writing to the views of a destroyed
     * activity.
     */
    boolean alive = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_get_password);
    }


    @Override
    public void initData() {
        super.initData();

        phone = getIntent().getStringExtra("phone");
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // A 60000 ms total with 1000 ms ticks updates the resend label about once a second until
        // onFinish offers a resend.
        countDown = new CodeCountDown(60000, 1000);
        user = UserUtils.getUser(aty);
        userHttp = new UserHttp();
        // userHttp is created once and reused for every request, so the JPush device id set here
        // goes out with each of them.
        userHttp.setMobile_imei(JPushInterface.getUdid(this));
        requester = new UserPresenter(aty, this);

        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three and the last characters from index 7, for example
            // "13812345678" becomes "138****5678". phone must have at least 7 characters for
            // substring(7) to succeed.
            String maskedPhone = phone.substring(0, phone.length() - phone.substring(3).length()) +
                    "****" + phone.substring(7);
            phoneText.setText(maskedPhone);
            phoneText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The button starts disabled; afterTextChanged enables it once the field holds text that
        // is non-blank after trimming.
        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        inputField.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive = false;
        countDown.cancel();
    }

    private void sendRequest(int type) {
        this.requestType = type;
        // The countdown starts as soon as the request is sent, without waiting for the reply. The
        // same opt and source values are set again for the follow-up verify request in onSuccess.
        if (type == REQ_SEND_CODE) {
            countDown.start();
            userHttp.setMem_mobile(phone);
            userHttp.setOpt("2");
            userHttp.setSource("5");
            requester.postUserRequest(userHttp, REQ_SEND_CODE);

        } else if (type == REQ_RESET) {
            // The reset request reuses userHttp, so alongside the new password and the code typed
            // in step 0 it still carries any mobile, opt and random values that earlier code
            // requests set.
            userHttp.setMem_password(password);
            userHttp.setVerify(verifyCode);
            userHttp.setSource("5");
            requester.postUserRequest(userHttp, REQ_RESET);

        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iv_getpassword_back:
                // In step 0, back hides the keyboard and leaves the screen. In step 1 it only
                // returns to code entry: the field goes back to plain numeric input and is
                // cleared, so the code has to be typed again.
                if (step == 0) {
                    inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
                    finish();
                } else if (step == 1) {
                    step = 0;
                    titleText.setText("手机号码验证");
                    tipText.setText("验证码已发送");
                    phoneText.setVisibility(View.VISIBLE);
                    inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    inputField.setText("");
                    nextButton.setText("下一步");
                    nextButton.setEnabled(false);
                    nextButton.setClickable(false);
                }
                break;
            case R.id.tv_getpassword_yzm_time:
                sendRequest(REQ_SEND_CODE);
                break;
            case R.id.start_getpassword_button:

                String text = inputField.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    // The button is enabled only by afterTextChanged for non-blank text, so this
                    // empty check mainly covers a click that arrives after the field was cleared.
                    ViewInject.toast(this, (step == 0) ? "验证码不能为空" : "密码不能为空");
                    break;
                }
                // Step 0 only keeps the code locally; the server sees it for the first time in the
                // reset request sent from step 1.
                if (step == 0) {
                    step = 1;
                    verifyCode = text;
                    titleText.setText("设置新密码");
                    tipText.setText("设置6-16位密码，不能有空格");
                    phoneText.setVisibility(View.GONE);
                    // The password input type and the transformation method together hide the
                    // typed characters, and clearing the field removes the code so the new
                    // password starts empty.
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    inputField.setText("");
                    nextButton.setEnabled(false);
                    nextButton.setClickable(false);
                    nextButton.setText("登 录");
                    break;
                }
                if (step == 1) {
                    password = text;
                    // The keyboard is hidden before the reset request is posted, so it does not
                    // cover any toast from the reply.
                    inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
                    sendRequest(REQ_RESET);
                    break;

                }
                break;

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int stop, int before) {

    }

    @Override
    public void afterTextChanged(Editable e) {

        if (isInputValid()) {
            nextButton.setEnabled(true);
            nextButton.setClickable(true);
        } else {
            nextButton.setEnabled(false);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int code, String errMsg, String errDetail) {
        ViewInject.toast(aty, errMsg);
    }

    @Override
    public void onSuccess(Object object) {

        // A MoliPersonLoginBean answers the reset request. Its member fields overwrite the stored
        // User; if member is null, nothing is saved and the screen stays open.
        if (object instanceof MoliPersonLoginBean) {

            inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);

            MoliPersonLoginBean res = (MoliPersonLoginBean) object;

            MoliPersonLoginBean.MemberBean member = res.getMember();
            if (member != null) {
                user.setMem_mobile(member.getMem_mobile());
                user.setMem_name(member.getMem_name());
                user.setMem_sex(member.getMem_sex());
                user.setMem_username(member.getMem_username());
                user.setUserid(member.getUserid());
                user.setMem_headpic(member.getMem_headpic());
                user.setMem_birth(member.getMem_birth());
                user.setMen_shengao(member.getMen_shengao());
                user.setMen_tizhong(member.getMen_tizhong());
                user.setSource("5");
                // password is the value captured in step 1, so both the sign derived from the user
                // id and the stored password match the new credentials.
                String sign = MoliUtils.makeSign(member.getUserid(), password);
                user.setSign(sign);
                user.setMem_password(password);

                UserUtils.saveUser(aty, user);
                // The user is saved before the broadcast and the navigation, so the persisted User
                // already holds the new sign when they happen.
                UserUtils.sendAction(aty, "ACTION_INDEX_SUCCESS");

                showActivity(aty, MoliHealthMain.class);
            }
        } else if (object instanceof HttpRequestMessage) {
            HttpRequestMessage message = (HttpRequestMessage) object;
            // The first HttpRequestMessage after a code request triggers the REQ_VERIFY request
            // with the random value it returned. requestType is switched first, so the next
            // message falls into the else branch, which greys the resend label and reports that
            // the code was sent.
            if (REQ_SEND_CODE == requestType) {
                requestType = REQ_VERIFY;
                userHttp.setMem_mobile(phone);
                userHttp.setOpt("2");
                userHttp.setSource("5");
                userHttp.setRandom(message.getRandom());
                requester.postUserRequest(userHttp, REQ_VERIFY);
            } else {
                resendText.setTextColor(MoliGetPassword.this.getResources().getColor(R.color.black_9));
                ViewInject.toast(aty, "验证码已发送到手机");
            }
        } else {
            // Any other result type only shows a generic error toast.
            ViewInject.toast(aty, "对象错误");
        }

    }

    @Override
    public void onItemResult(Object responeData, int position) {

    }

    class CodeCountDown extends CountDownTimer {

        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The timer can still fire after onDestroy cancels it or while teardown is in
            // progress, so the views are only touched while alive is true.
            if (alive) {
                resendText.setTextColor(MoliGetPassword.this.getResources().getColor(R.color.color_text_login_phone_tishi));
                resendText.setText("重新获取");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (alive) {
                // Whole seconds remaining, truncated; for example 45300 ms left shows "45s".
                resendText.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

    public boolean isInputValid() {
        return !inputField.getText().toString().trim().isEmpty();
    }
}
