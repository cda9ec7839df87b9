/*
 * Entry screen for signing in: buttons open the password login, the registration screen or the
 * terms page, and three social buttons pass the WEIXIN, SINA or QQ platform to ThirdPartyLogin.
 * The "flag" and "addAccount" extras this activity was started with are passed on unchanged,
 * defaulting to 1 and 0, so the login and registration screens receive the same values. Every
 * activity result is forwarded to UMShareAPI, and an HttpRequestMessage delivered to onSuccess
 * shows its text and closes this screen.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.ThirdPartyLogin;

public class MoliStartLogin extends KJActivity implements BaseCallback {

    @BindView(id = R.id.login_img_qq, click = true)
    private TextView qqLoginView;
    @BindView(id = R.id.login_img_weixin, click = true)
    private TextView weixinLoginView;
    @BindView(id = R.id.login_img_sina, click = true)
    private TextView sinaLoginView;
    @BindView(id = R.id.iv_back, click = true)
    private ImageView backView;
    @BindView(id = R.id.start_login_button, click = true)
    private Button loginButton;
    @BindView(id = R.id.start_regist_button, click = true)
    private Button registButton;
    @BindView(id = R.id.terms_of_service, click = true)
    private TextView termsView;

    private ThirdPartyLogin loginHelper = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_start_login);
    }

    @Override
    public void initData() {
        super.initData();
        // On API levels above 9, the thread policy is replaced with one that permits everything,
        // so StrictMode does not flag disk or network work on this thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.
                    Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Built once here; the social buttons in widgetClick call it, so it must exist before any
        // click is handled.
        loginHelper = new ThirdPartyLogin(aty);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.start_login_button:
                Intent loginIntent = new Intent( aty,MoliPasswordLogin.class );
                // The extras are read from this activity's own intent, so a missing value becomes
                // flag 1 and addAccount 0.
                loginIntent.putExtra("flag", getIntent().getIntExtra("flag", 1));
                loginIntent.putExtra("addAccount", getIntent().getIntExtra("addAccount", 0));
                startActivity(loginIntent);
                break;
            case R.id.start_regist_button:
                Intent registIntent = new Intent( aty,MoliUserLogin.class );
                registIntent.putExtra("flag", getIntent().getIntExtra("flag", 1));
                registIntent.putExtra("addAccount", getIntent().getIntExtra("addAccount", 0));
                startActivity(registIntent);
                break;
            case R.id.terms_of_service:
                Intent intentRead = new Intent( aty,MoliTermsOfService.class );
                // The terms page gets its address in the "http_url" extra.
                intentRead.putExtra("http_url", "http://www.health-app.example/download/service_agreement.html");
                showActivity(aty,intentRead);
                break;
            // All three social buttons call the same helper and differ only in the SHARE_MEDIA
            // platform they pass.
            case R.id.login_img_weixin:
                loginHelper.authorizeLogin( SHARE_MEDIA.WEIXIN );
                break;
            case R.id.login_img_sina:
                loginHelper.authorizeLogin( SHARE_MEDIA.SINA );
                break;
            case R.id.login_img_qq:
                loginHelper.authorizeLogin( SHARE_MEDIA.QQ );
                break;
            default:
                break;
        }
    }

    @Override
    public void showProcess(boolean isProcess) {

    }

    @Override
    public void showErrorInfo(int status, String message, String url) {
        // An error shows its message as a toast and leaves the screen open.
        ViewInject.toast(aty, message);
    }

    @Override
    public void onSuccess(Object data) {
        // Other result types are ignored; only a message result closes this screen.
        if (data instanceof HttpRequestMessage) {
            HttpRequestMessage messaege = (HttpRequestMessage) data;
            ViewInject.toast( aty,messaege.getMessage() );
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the Umeng social API, which receives platform authorization
        // results through this call.
        UMShareAPI.get( this ).onActivityResult( requestCode,resultCode,data );
    }
}
