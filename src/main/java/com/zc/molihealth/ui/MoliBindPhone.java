/*
 * Binds a mobile number to the stored user by means of an SMS verification code. Text changes in
 * the two fields decide which buttons are enabled: the get-code button becomes tappable once the
 * number field holds 11 characters, and the bind button once both fields are non-empty. Both
 * requests go through UserPresenter using one shared UserHttp that carries the user's id and sign,
 * and the results come back through onSuccess or showErrorInfo. A result of type
 * HttpRequestFlagMessage saves the number into the stored user, broadcasts it and closes the
 * screen.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.view.IndexedCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

public class MoliBindPhone extends TitleBarActivity implements TextWatcher, IndexedCallback {

    @BindView(id = R.id.et_user_mobile)
    private EditText mobileInput;
    @BindView(id = R.id.et_bind_yzm)
    private EditText codeInput;
    @BindView(click = true, id = R.id.user_getmsg_button)
    private TextView getCodeButton;
    @BindView(click = true, id = R.id.bt_bind_mobile)
    private Button bindButton;
    @BindView(click = true, id = R.id.ll_framelayout)
    private LinearLayout rootLayout;
    private InputMethodManager inputMethodManager;
    private CodeCountDownTimer codeTimer;

    private UserPresenter bindPresenter;
    private UserHttp userHttp;
    private User user;
    /**
     * mobile holds the trimmed number field and is refreshed on every text change by
     * isMobileEntered; both requests send it. verifyCode and inputMobile are refreshed by
     * isFormFilled.
     */
    private String imei, mobile, verifyCode, inputMobile;
    /**
     * Operation codes that sendRequest branches on and also passes to the presenter as the request
     * code.
     */
    private static final int GET_CODE_OPERATION = 1;
    private static final int BIND_OPERATION = 6;
    /**
     * Cleared in onDestroy so that timer callbacks stop changing the views once the screen is
     * gone.
     */
    boolean active = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_bind_phone);
    }

    @Override
    public void initData() {
        super.initData();
        bindPresenter = new UserPresenter(aty, this);
        // Device id that is sent with the bind request as mobile_imei.
        imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        user = UserUtils.getUser(aty);
        userHttp = new UserHttp();
        // Counts down 60 seconds in one-second steps; it is started each time a code is requested.
        codeTimer = new CodeCountDownTimer(60000, 1000);
        userHttp.setUserid(user.getUserid());
        userHttp.setSign(user.getSign());
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Both buttons start greyed and unclickable, and afterTextChanged enables them as the
        // fields fill.
        bindButton.setClickable(false);
        mobileInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        getCodeButton.setBackgroundResource(R.drawable.login_button_press);
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(aty.getResources().getColor(R.color.black_9));
        bindButton.setBackgroundResource(R.drawable.login_button_press);
        bindButton.setTextColor(aty.getResources().getColor(R.color.black_9));
        bindButton.setClickable(false);
        mobileInput.setOnFocusChangeListener(focusListener);
        codeInput.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("手机号绑定");
        menuImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.user_getmsg_button:
                if (isMobileValid()) {
                    sendRequest(GET_CODE_OPERATION);
                }
                break;
            case R.id.bt_bind_mobile:
                if (isMobileValid()) {
                    // The bind request sends the number currently in the field, so the server binds
                    // the same number that is saved locally.
                    sendRequest(BIND_OPERATION);
                    inputMethodManager.hideSoftInputFromWindow(bindButton.getWindowToken(), 0);
                }
                break;
            case R.id.titlebar_img_back:
                inputMethodManager.hideSoftInputFromWindow(backImage.getWindowToken(), 0);
                finish();
                break;
            case R.id.ll_framelayout:
                inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // active is cleared before the timer stops, so the explicit onFinish call that follows
        // leaves the views unchanged.
        active = false;
        codeTimer.cancel();
        codeTimer.onFinish();
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int ret, String msg, String error_code) {
        ViewInject.toast(aty, msg);
    }

    @Override
    public void onSuccess(Object obj) {
        // Each flag-message result, whichever operation it answers, stores the current field
        // number into the saved user and broadcasts it. A plain message result only shows its
        // text.
        if (obj instanceof HttpRequestFlagMessage) {
            HttpRequestFlagMessage requestMessage = (HttpRequestFlagMessage) obj;
            ViewInject.toast(aty, requestMessage.getMessage());
            user.setMem_mobile(mobile);
            UserUtils.saveUser(aty, user);
            broadcastBindResult(mobile);
        } else if (obj instanceof HttpRequestMessage) {
            HttpRequestMessage requestMessage = (HttpRequestMessage) obj;
            ViewInject.toast(aty, requestMessage.getMessage());
        }
    }

    @Override
    public void onItemResult(Object obj, int requestCode) {

    }

    /**
     * Drives the get-code button's label. Each tick shows the whole seconds left, for example
     * 59000 ms shows 59s and 1999 ms shows 1s, and keeps the button greyed and unclickable. When
     * time runs out, the button turns white and clickable and shows the retry text.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (active) {
                getCodeButton.setText("重新获取");
                getCodeButton.setTextColor(aty.getResources().getColor(R.color.white));
                getCodeButton.setClickable(true);
                getCodeButton.setBackgroundResource(R.drawable.login_button_normal);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (active) {
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
                getCodeButton.setClickable(false);
                getCodeButton.setTextColor(aty.getResources().getColor(R.color.black_9));
                getCodeButton.setBackgroundResource(R.drawable.login_button_press);
            }
        }
    }

    final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v,
                                  boolean hasFocus) {
            if (v == mobileInput) {
                if (hasFocus) {

                } else {

                }
            } else if (v == codeInput) {
                if (hasFocus) {

                } else {

                }
            }
        }
    };

    private void sendRequest(int operation) {
        if (operation == GET_CODE_OPERATION) {
            // The countdown starts before the request is sent, so the button is locked for the
            // countdown even if the request then fails.
            codeTimer.start();
            userHttp.setMem_mobile(mobile);
            userHttp.setOpt("3");
            bindPresenter.postUserRequest(userHttp, GET_CODE_OPERATION);
        } else if (operation == BIND_OPERATION) {
            userHttp.setMem_mobile(mobile);
            userHttp.setVerify(codeInput.getText().toString().trim());
            userHttp.setSource("5");
            userHttp.setMobile_imei(imei);
            bindPresenter.postUserRequest(userHttp, BIND_OPERATION);
        }
    }

    /**
     * Shows a toast with the reason and returns false when the field is empty or when
     * MoliUtils.isMobileNumber rejects the number; otherwise returns true.
     */
    public boolean isMobileValid() {
        boolean flag = false;
        String phone = mobileInput.getText().toString().trim();
        if (phone.length() == 0 || phone.isEmpty()) {
            ViewInject.toast(this, "手机号不能为空");
        } else {
            boolean check = MoliUtils.isMobileNumber(phone);
            if (!check) {
                ViewInject.toast(this, "手机号格式不正确");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * True when both trimmed fields are non-empty. It does not check the number's format;
     * isMobileValid does that when a button is clicked.
     */
    public boolean isFormFilled() {
        inputMobile = mobileInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        return (verifyCode.length() != 0 && !verifyCode.isEmpty() && (inputMobile.length() != 0 && !inputMobile.isEmpty()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after an edit to either field. The get-code button is only ever enabled here, never
     * disabled, so it stays clickable if the number drops below 11 characters. An edit made during
     * a countdown makes it clickable until the next tick, at most a second later, greys it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateBindButton();
        if (isMobileEntered()) {
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.login_selector);
            getCodeButton.setTextColor(aty.getResources().getColor(R.color.white));
        }
    }

    /**
     * Refreshes mobile as a side effect, then checks only the length: 11 characters pass and 10
     * fail. The format is checked later by isMobileValid.
     */
    private boolean isMobileEntered() {
        mobile = mobileInput.getText().toString().trim();
        if (mobile.length() == 11 && !mobile.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Re-evaluated on every text change, so clearing either field disables the bind button again.
     */
    private void updateBindButton() {
        if (isFormFilled()) {
            bindButton.setBackgroundResource(R.drawable.login_selector);
            bindButton.setTextColor(aty.getResources().getColor(R.color.white));
            bindButton.setClickable(true);
        } else {
            bindButton.setBackgroundResource(R.drawable.login_button_press);
            bindButton.setClickable(false);
        }
    }

    /**
     * Sends ACTION_INDEX_SUCCESS with action 131127 and the bound number under bindphone to any
     * registered receivers, then closes the screen.
     */
    private void broadcastBindResult(String phone) {
        Intent intent = new Intent();
        intent.setAction("ACTION_INDEX_SUCCESS");
        intent.putExtra("action", 131127);
        intent.putExtra("bindphone", phone);
        sendBroadcast(intent);
        finish();
    }
}
