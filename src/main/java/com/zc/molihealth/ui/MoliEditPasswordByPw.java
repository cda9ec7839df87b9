/*
 * Lets a signed-in user change the password by entering the old password and a new one. Each text
 * change in either field turns the title-bar confirm text on or greys it out. Tapping confirm
 * checks both fields locally, copies them into the UserHttp request and posts it through
 * UserPresenter with request code 10. On a success message the activity saves the new password and
 * a signature rebuilt from the userid and new password, broadcasts ACTION_INDEX_SUCCESS and
 * closes. Errors only show a toast.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.view.IndexedCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * 修改个人密码
 */
public class MoliEditPasswordByPw extends TitleBarActivity implements TextWatcher, IndexedCallback {
    // 输入旧密码
    @BindView(id = R.id.setting_password, click = true)
    private EditText oldPasswordInput;
    // 输入新密码
    @BindView(id = R.id.verify_password, click = true)
    private EditText newPasswordInput;
    // 验证码view
    @BindView(id = R.id.rl_getysm)
    private RelativeLayout yzmLayout;
    /**
     * Supplies the window token that hideKeyboard uses to close the soft keyboard.
     */
    @BindView(id = R.id.ll_et_login)
    private LinearLayout loginLayout;

    private InputMethodManager inputMethodManager;
    /**
     * Request object. userid and sign are set in initData, and the old and new passwords are set
     * by isInputValid just before submitting. onSuccess reads the new password back from it.
     */
    private UserHttp userHttp;
    private User user;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_reset_password);
    }

    @Override
    public void initData() {
        super.initData();
        oldPasswordInput.setHint("旧密码");
        newPasswordInput.setHint("新密码");
        oldPasswordInput.setOnFocusChangeListener(focusListener);
        newPasswordInput.setOnFocusChangeListener(focusListener);
        oldPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        user = UserUtils.loadUser(aty);
        userHttp = new UserHttp();
        userHttp.setSign(user.getSign());
        userHttp.setUserid(user.getUserid());
    }



    @Override
    public void initWidget() {
        super.initWidget();
        // Hides the verification-code row of the shared reset-password layout, since this screen
        // asks for the old password instead.
        yzmLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        titleText.setText("修改密码");
        menuImage.setVisibility(View.GONE);
        menuText.setText("确定");
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
        menuText.setTextColor(aty.getResources().getColor( R.color.black_9));
        // Confirm starts grey and unclickable. afterTextChanged enables it once both fields hold
        // text.
        menuText.setClickable(false);
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // isInputValid must run before submitPassword because it is what copies the passwords into
        // userHttp. The keyboard is hidden only when a request is actually sent.
        if (isInputValid()) {
            submitPassword();
            hideKeyboard();
        }
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()){
            case R.id.ll_et_login:
                hideKeyboard();
                break;
        }
    }

    //动态隐藏软键盘
    private void hideKeyboard() {
        //隐藏软键盘
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(loginLayout.getWindowToken(), 0);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText text = newPasswordInput;
            if(text == newPasswordInput){

            }else if(text == oldPasswordInput){

            }
        }
    };

    /**
     * Returns true only when the trimmed old password is 4 to 30 characters, the trimmed new one
     * is also 4 to 30, and the two differ. Every failing case shows one toast and returns false.
     * For example, old "abcd" with new "abc" fails on the new length of 3.
     */
    public boolean isInputValid() {
        String verify;
        String pwd = oldPasswordInput.getText().toString().trim();
        if (pwd.isEmpty()) {
            ViewInject.toast(this, "密码不能为空");
        } else if (pwd.length() < 4 || pwd.length() > 30) {
            ViewInject.toast(this, "密码必须为4~30个字符之间");
        } else {
            // 进行本地验证再与后台验证。
            verify = newPasswordInput.getText().toString().trim();
            if (verify.length() < 4 || verify.length() > 30) {
                ViewInject.toast(this, "密码必须为4~30个字符之间");
            } else if (verify.equals(pwd)) {
                ViewInject.toast(this, "两次输入密码一致");
            } else {
                userHttp.setOldpwd(pwd);
                userHttp.setNewpwd(verify);
                return true;
            }
        }
        return false;
    }

    private void submitPassword() {
        new UserPresenter(aty,this).postUserRequest(userHttp,10);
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

    private void updateConfirmButton() {
        // Confirm is white and clickable only when both fields are non-blank. This only controls
        // whether it can be tapped; the length rules are left to isInputValid.
        if (isInputFilled()) {
            menuText.setTextColor(aty.getResources().getColor(R.color.white));
            menuText.setClickable(true);
        } else {
            menuText.setTextColor(aty.getResources().getColor(R.color.black_9));
            menuText.setClickable(false);
        }
    }

    /* 检测是否输入框都全部填充 */
    public boolean isInputFilled() {
        // Because of trim, input made only of spaces counts as empty.
        String temp = oldPasswordInput.getText().toString().trim();
        if (temp.length() == 0 || temp.isEmpty()) {
            return false;
        }
        temp = newPasswordInput.getText().toString().trim();
        if (temp.length() == 0 || temp.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void onItemResult(Object object, int requestCode) {

    }

    @Override
    public void showProcess(boolean showProcess) {

    }

    @Override
    public void showErrorInfo(int errorCode, String errorMsg, String errorAppendMsg) {
        ViewInject.toast(aty,errorMsg);
    }

    @Override
    public void onSuccess(Object object) {
        // Only an HttpRequestMessage is treated as success. Any other object is ignored and the
        // screen stays open.
        if(object instanceof HttpRequestMessage){
            HttpRequestMessage msg = (HttpRequestMessage) object;
            ViewInject.toast(aty,msg.getMessage());
            user.setMem_password(userHttp.getNewpwd());
            // The stored sign is rebuilt from the userid and the new password, so later requests
            // built from the saved user carry the matching sign.
            String newsign = MoliUtils.buildSignature(user.getUserid(),userHttp.getNewpwd());
            user.setSign(newsign);
            UserUtils.saveUser(aty,user);
            UserUtils.broadcastAction(aty,"ACTION_INDEX_SUCCESS");
            finish();
        }
    }
}
