/*
 * Resets the password with an SMS verification code sent to the saved user's mobile number.
 * Tapping the code button starts a 60-second countdown and posts the mobile number with opt "2" as
 * request 1. The confirm text is enabled once the code and new password are both filled; tapping
 * it checks them and posts the password and code as request 4. UserPresenter answers through
 * onSuccess: a login bean with a member saves the new password and its rebuilt signature,
 * broadcasts ACTION_INDEX_SUCCESS and closes, while a plain message confirms that the code was
 * sent. Errors show a toast and reset the code button at once.
 */
package com.zc.molihealth.ui;

import android.os.Build;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliPersonLoginBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.view.IndexedCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * 修改密码步骤
 */
public class MoliEditPasswordByYzm extends TitleBarActivity implements TextWatcher, IndexedCallback {
    /**
     * These step ids equal the request codes that sendRequest passes to postUserRequest (1 and 4).
     */
    private static final int STEP_SEND_CODE = 1;
    private static final int STEP_SUBMIT = 4;

    // 提示信息的view
    @BindView(id = R.id.tv_postyzm_info)
    private TextView postYzmInfo;
    // 验证码button
    @BindView(id = R.id.user_getmsg_button,click = true)
    private TextView getMsgButton;
    // 输入验证码
    @BindView(id = R.id.input_yzm,click = true)
    private EditText yzmInput;
    // 设置新密码
    @BindView(id = R.id.setting_password,click = true)
    private EditText passwordInput;
    // 验证新密码，这里不需要重复验证了
    @BindView(id = R.id.verify_password,click = true)
    private EditText verifyPasswordInput;

    private SendCodeTimer countDown;
    private User user;
    private UserHttp userHttp;
    private UserPresenter requestHttp;
    /**
     * Set by isPasswordValid and read later by sendRequest and onSuccess, so they hold the values
     * from the last checked confirm tap.
     */
    private String newPassword;
    private String yzmCode;
    /**
     * Cleared in onDestroy. The timer callbacks check it before touching the button.
     */
    boolean active = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_reset_password);
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.loadUser(aty);
        userHttp = new UserHttp();
        requestHttp = new UserPresenter(aty,this);
        postYzmInfo.setVisibility(View.VISIBLE);
        verifyPasswordInput.setVisibility(View.GONE);
        passwordInput.setHint("新密码");
        postYzmInfo.setVisibility(View.VISIBLE);
        getMsgButton.setClickable(true);
        getMsgButton.setBackgroundResource(R.drawable.login_button_normal);

        yzmInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        yzmInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        // On API levels above 9, the StrictMode thread policy permits every operation, so
        // StrictMode reports nothing on this thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Counts 60 000 ms in total with a tick every 1000 ms. Each send-code request starts it
        // again.
        countDown = new SendCodeTimer(60 * 1000, 1000);
    }


    @Override
    public void initWidget() {
        super.initWidget();
        String phone = user.getMem_mobile();
        String temp = null;
        // The mobile number is masked by keeping indexes 0 to 2 and 7 to 10, so 12345678901
        // becomes 123****8901. It needs at least 11 characters or substring throws. A null number
        // leaves temp null, and the message then ends in "null".
        if(phone != null){
            temp = phone.substring(0,3) + "****" + phone.substring(7,11);
        }
        String message = "验证码发送至" + temp;
        // The span colours everything after the first 至 up to the end, which is the masked number,
        // in the title-bar colour.
        int i = message.indexOf("至");
        int end = message.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor));
        builder.setSpan(blueSpan, i + 1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        postYzmInfo.setText(builder);
    }

    @Override
    protected void onStart() {
        super.onStart();

        titleText.setText("修改密码");
        menuImage.setVisibility(View.GONE);
        menuText.setText("确定");
        menuText.setVisibility(View.VISIBLE);
        menuText.setTextColor(aty.getResources().getColor(R.color.black_9));
        menuText.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Stops the countdown when the screen is destroyed. active already blocks any callback
        // that still arrives.
        countDown.cancel();
    }

    final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText text = yzmInput;
            if (text == yzmInput) {

            } else if (text == passwordInput) {

            }
        }
    };

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()){
            case R.id.user_getmsg_button:
                // A code can be requested whenever the button is clickable. onTick keeps it
                // unclickable during the countdown.
                sendRequest(1);
                break;
        }
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateConfirmButton();
    }

    public boolean isPasswordFilled() {
        String text = yzmInput.getText().toString().trim();
        if (text.length() == 0 || text.isEmpty()) {
            return false;
        }
        text = passwordInput.getText().toString().trim();
        if (text.length() == 0 || text.isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // isPasswordValid must run first because it stores newPassword and yzmCode, which
        // sendRequest then reads.
        if (isPasswordValid()) {
            sendRequest(STEP_SUBMIT);
        }
    }

    private void sendRequest(int requestType){
        if(requestType == STEP_SEND_CODE){
            // The countdown starts before the request is sent. If the send fails, showErrorInfo
            // cancels it and resets the button.
            countDown.start();
            userHttp.setMem_mobile(user.getMem_mobile());
            userHttp.setOpt("2");
            requestHttp.postUserRequest(userHttp,1);
        }
        if(requestType == STEP_SUBMIT){
            userHttp.setMem_password(newPassword);
            userHttp.setVerify(yzmCode);
            requestHttp.postUserRequest(userHttp,4);
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    /**
     * Returns true only when the trimmed password is 4 to 30 characters and the trimmed code is
     * not empty. The code's content and length are not checked here. Each failure shows one toast.
     */
    public boolean isPasswordValid() {
        newPassword = passwordInput.getText().toString().trim();
        if (newPassword.isEmpty()) {
            ViewInject.toast(this, "密码不能为空");
        } else if (newPassword.length() < 4 || newPassword.length() > 30) {
            ViewInject.toast(this, "密码必须为4~30个字符之间");
        } else {
            // 进行本地验证再与后台验证。
            yzmCode = yzmInput.getText().toString().trim();
            if (yzmCode.isEmpty()) {
                ViewInject.toast(this, "验证码有误");
            } else {
                return true;
            }
        }
        return false;
    }

    private void updateConfirmButton() {
        if (isPasswordFilled()) {
            menuText.setTextColor(aty.getResources().getColor(R.color.white));
            menuText.setClickable(true);
        } else {
            menuText.setTextColor(aty.getResources().getColor(R.color.black_9));
            menuText.setClickable(false);
        }
    }

    @Override
    public void onItemResult(Object object, int requestCode) {

    }

    @Override
    public void showProcess(boolean showProcess) {

    }

    @Override
    public void showErrorInfo(int errorCode, String errorMsg, String errorAppendMsg) {
        ViewInject.toast(aty, errorMsg);
        countDown.cancel();
        // CountDownTimer.cancel does not call onFinish, so it is called directly to restore the
        // re-request button at once.
        countDown.onFinish();
    }

    @Override
    public void onSuccess(Object object) {
        if(object instanceof MoliPersonLoginBean){
            MoliPersonLoginBean bean = (MoliPersonLoginBean) object;
            MoliPersonLoginBean.MemberBean mem = bean.getMember();
            if(mem != null){
                // The signature uses the member's userid from the response and the password kept
                // from the checked confirm tap.
                String newsign = MoliUtils.buildSignature(mem.getUserid(),newPassword);
                user.setSign(newsign);
                user.setMem_password(newPassword);
                UserUtils.saveUser(aty,user);
                UserUtils.broadcastAction(aty,"ACTION_INDEX_SUCCESS");
                finish();
            }
        }else if(object instanceof HttpRequestMessage){
            HttpRequestMessage msg = (HttpRequestMessage) object;
            ViewInject.toast(aty,"验证码已发送到手机");

        }else{
            ViewInject.toast(aty,"对象错误");
        }
    }

    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again with the re-request label. showErrorInfo also calls
            // this directly.
            if (active) {
                getMsgButton.setText("重新获取");
                getMsgButton.setTextColor(aty.getResources().getColor(R.color.white));
                getMsgButton.setClickable(true);
                getMsgButton.setBackgroundResource(R.drawable.login_button_normal);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, so 59500 ms gives "59s". The button stays unclickable
            // and pressed-looking while counting.
            if (active) {
                getMsgButton.setClickable(false);
                getMsgButton.setText(millisUntilFinished / 1000 + "s");
                getMsgButton.setTextColor(aty.getResources().getColor(R.color.black_9));
                getMsgButton.setBackgroundResource(R.drawable.login_button_press);
            }
        }
    }
}
