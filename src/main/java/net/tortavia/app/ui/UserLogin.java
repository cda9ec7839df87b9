/*
 * Login screen. A text watcher makes the login button clickable only while both fields hold
 * non-blank text. A click validates lengths, then posts the account, password and push
 * registration id through AppContext. A successful reply saves the user and a data token, then
 * opens the main screen. QQ, WeChat and Sina logins go through ShareHelper, and onActivityResult
 * forwards their results to UMShareAPI. Location permissions are requested on creation, and a
 * device id is read only if phone-state permission was already granted.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.utility.ShareHelper;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class UserLogin extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Created in the constructor and shared by both input fields.
     */
    final View.OnFocusChangeListener focusListener;
    EditText usernameInput;
    EditText passwordInput;
    /**
     * validateInput sets username and password, and handleLoginResult later reads them. A login
     * result must therefore follow a validateInput call.
     */
    private String username;
    private String password;
    private Button loginButton;
    private AppContext appContext;
    /**
     * A final field with a constant initializer is a compile-time constant, so it can serve as the
     * case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    private LinearLayout rootLayout;
    /**
     * Third-party login helper used by the QQ, WeChat and Sina icons.
     */
    private ShareHelper thirdPartyLogin = null;
    private ImageView qqIcon;
    private ImageView weixinIcon;
    private ImageView sinaIcon;
    /**
     * Keeps its initial value unless READ_PHONE_STATE was granted when initServices ran.
     */
    private String deviceId = "";
    private boolean busy = false;

    public UserLogin() {
        super();
        focusListener = new LoginFocusListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // appContext and the login helper must exist before the click listeners set in initViews
        // can fire.
        initServices();
        initViews();
        // Asks on every creation while either location permission is missing.
        requestLocationPermission();
    }

    public void initServices() {
        appContext = (AppContext) getApplication();
        // The device id is read only when phone-state permission was already granted; this screen
        // never requests it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        }
        thirdPartyLogin = new ShareHelper(this);
    }

    public void initViews() {
        usernameInput = findViewById(R.id.login_username);
        passwordInput = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.user_login_button);
        qqIcon = findViewById(R.id.login_img_qq);
        weixinIcon = findViewById(R.id.login_img_weixin);
        sinaIcon = findViewById(R.id.login_img_sina);
        rootLayout = findViewById(R.id.framelayout);
        loginButton.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        // Both fields share the same focus listener and text watcher, and each edit rechecks both
        // fields.
        usernameInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        // The button starts non-clickable, with the pressed background, until afterTextChanged
        // sees both fields filled.
        loginButton.setBackgroundResource(R.drawable.login_button_press);
        loginButton.setClickable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.framelayout:
                // Hides the soft keyboard for a click on the root layout.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
                break;
            case R.id.user_login_button:
                // validateInput also stores username and password for the request and for the
                // result handling.
                if (validateInput()) {
                    login(username, password, deviceId);
                }
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(this, UserRegister.class));
                break;
            case R.id.login_tv_forgotpwd:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.login_img_qq:
                // Each icon starts the helper's login for its platform. The SDK result returns
                // through onActivityResult.
                thirdPartyLogin.login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_img_weixin:
                thirdPartyLogin.login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_img_sina:
                thirdPartyLogin.login(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * 帐号和密码是否都已填写
     */
    public boolean isInputFilled() {
        // Both values are trimmed, so whitespace-only input counts as empty. "  " with any
        // password gives false, and the password is read only once the account is filled.
        boolean valid = false;
        String userAccount = usernameInput.getText().toString().trim();
        if (userAccount.length() == 0 || userAccount.isEmpty()) {
        } else {
            String pwd = passwordInput.getText().toString().trim();
            if (pwd.length() == 0 || pwd.isEmpty()) {
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 验证输入是否有效
     */
    public boolean validateInput() {
        // Checks account then password, and the first rule that fails shows its tip. Lengths count
        // untrimmed text and must lie in 3..32 inclusive. "ab" fails the minimum, 33 characters
        // fail the maximum, and " ab" (length 3) passes.
        boolean valid = false;
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        if (username == null || username.length() < 1) {
            ToastUtils.showTip(this, "帐号不能为空");
        } else if (username.length() < 3) {
            ToastUtils.showTip(this, "帐号最小长度为3");
        } else if (username.length() > 32) {
            ToastUtils.showTip(this, "帐号最大长度为32");
        } else if (password == null || password.length() < 1) {
            ToastUtils.showTip(this, "密码不能为空");
        } else if (password.length() < 3) {
            ToastUtils.showTip(this, "密码最小长度为3");
        } else if (password.length() > 32) {
            ToastUtils.showTip(this, "密码最大长度为32");
        } else {
            valid = true;
        }
        return valid;
    }

    final void handleLoginResult(ProgressDialog dialog, final JSONObject json) {
        // Success is the boolean "type". When it is false or missing, the server's "msg" is shown.
        boolean success = json.optBoolean("type");
        if (success) {
            User user = User.fromLoginJSON(json);
            // If the reply cannot be parsed into a user, the screen stays open without a toast,
            // though the dialog is still dismissed.
            if (user != null) {
                // Stores a token made from the user id and the password under config/data_token
                // before the user is saved.
                ToastUtils.saveConfig(this, "config", "data_token", ToastUtils.makeDataToken(user.getUid(), password));
                user.setAccount(username);
                user.setPwd(password);
                appContext.saveUser(user);
                // finish after starting MainActivity, so back does not return to the login screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            ToastUtils.showToast(this, json.optString("msg"));
        }
        // The progress dialog is dismissed on every path, unless the user already cancelled it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 用户登录验证
     *
     * @param username 帐号
     * @param password 密码
     * @param deviceNo 设备号
     */
    private void login(final String username, final String password,
                       final String deviceNo) {
        // Indeterminate and cancelable with back; the next line stops a touch outside from closing
        // it.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "登录中",
                true, true);
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("username", username);
        params.put("password", password);
        // Sends the push registration id with the credentials.
        params.put("jpush_registrationid", JPushInterface.getRegistrationID(this));
        params.put("mobile_type", "1");
        // The request is asynchronous. Both listeners receive the dialog so they can close it when
        // the reply or error arrives.
        appContext.requestJsonWithVersion("http://api.example:8866/act/json_201411/login.jsp", params,
                new LoginSuccessListener(this, dialog), new LoginErrorListener(this, dialog));
    }

    private void requestLocationPermission() {
        int accessFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Requests both location permissions when either one is missing.
        if (accessFine != PackageManager.PERMISSION_GRANTED || accessCoarse != PackageManager.PERMISSION_GRANTED) {
            // Both branches issue the same request for the same two permissions.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This screen takes no action on the result; return keeps it from reaching super.
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // Runs after every edit in either field. The button becomes clickable with the normal
        // selector only while both hold non-blank text.
        if (isInputFilled()) {
            loginButton.setBackgroundResource(R.drawable.login_selector);
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(R.drawable.login_button_press);
            loginButton.setClickable(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JPush pause and resume calls are paired with the activity lifecycle.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the social SDK, so third-party login callbacks
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
