/*
 * Shows a health report web page in a WebView and lets the user share its link. initData reads the
 * "url" and "title" extras and creates the share model. initWidget needs those values, so it runs
 * after initData: it fills the title bar and share model, configures the WebView and loads the
 * URL. The empty layout covers the page until a load finishes, and tapping it retries the load.
 * Opening the share dialog dims the window until the dialog is dismissed, and each share outcome
 * is reported in a toast.
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.widget.EmptyLayout;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.MoliUtils;

public class MoliHealthReportResult extends TitleBarActivity implements PopupWindow.OnDismissListener, UMShareListener {

    private ShareDialog sharePopup;
    private ShareModel shareModel;
    @BindView(id = R.id.titlebar_text_title)
    private TextView titleText3;
    @BindView(id = R.id.titlebar_img_menu)
    private ImageView menuImage2;
    @BindView(click = true, id = R.id.titlebar_img_back)
    private ImageView backImage2;
    @BindView(id = R.id.webview)
    private WebView webView;
    @BindView(click = true, id = R.id.titlebar_tv_menu)
    private TextView menuText2;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout emptyLayout;

    /**
     * Comes from the "url" intent extra. It is used for the first load, for retries from the empty
     * layout, and as the shared link.
     */
    private String url;
    /**
     * Starts empty but is replaced by the "title" extra in initData, before initWidget puts it in
     * the title bar and share model.
     */
    private String title = "";

    private PageLoader activityHelper;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_health_report_result);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // 标题
        titleText3.setText(title);
        menuImage2.setVisibility(View.GONE);
        menuText2.setVisibility(View.VISIBLE);
        menuText2.setText("分享");
        // shareModel is created in initData, so this line relies on initData having run first.
        shareModel.setUrl(url);
        shareModel.setImageUrl("https://api.healthapp.example:8899/upload/share.png");
        shareModel.setText("让关爱成为一种习惯,持续关注您的健康报告");
        shareModel.setTitle(title);
        sharePopup = new ShareDialog(this);
        sharePopup.setShareListener(this);
        sharePopup.setOnDismissListener(this);
        // Retry path: tapping the empty layout puts it back into the loading state and reloads the
        // same url. The next onPageFinished hides it again.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                webView.loadUrl(url);
            }
        });
        // The settings are applied before the first loadUrl, so JavaScript and DOM storage are
        // active for the initial page.
        initWebView();
        webView.loadUrl(url);

    }


    @Override
    public void initData() {
        super.initData();
        new HttpConfig();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareModel = new ShareModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order is hide, stop loading, detach from the parent view, then destroy. This
        // way the WebView is out of the view tree when destroy runs.
        webView.setVisibility(View.GONE);
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // The WebView database and app cache both use the same app-private "database" directory.
        String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath(); // 设置数据库路径
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // get data complete,then hide the loading view.
                emptyLayout.dismiss();
                super.onPageFinished(view, url);
            }

            ;
        });

    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.titlebar_tv_menu:
                // Dims the window to half opacity. onDismiss restores full opacity when the share
                // dialog closes.
                MoliUtils.setWindowAlpha(aty, 0.5f);
                sharePopup.prepareShare(shareModel, 0);
                sharePopup.showGrid(2);
                sharePopup.showAtLocation(menuImage2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

        }
    }

    @Override
    public void onResult(SHARE_MEDIA arg0) {
        ViewInject.toast(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA arg0, Throwable arg1) {
        ViewInject.toast(this, "分享失败");

    }

    @Override
    public void onCancel(SHARE_MEDIA arg0) {
        ViewInject.toast(this, "分享取消");

    }

    @Override
    public void onDismiss() {
        MoliUtils.setWindowAlpha(this, 1f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the UMeng share SDK, so share flows that leave the app can
        // deliver onResult, onError or onCancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
