/*
 * Shows a consultation web page inside the order screen, with the page address fetched from the
 * server first. inflaterView captures the host activity, initData builds a BaseUser from the
 * stored user's sign and userid, and initWidget configures the WebView before asking
 * CalroviaUserPresenter for data with code 22. Results come back through BaseCallback: a String
 * from onSuccess is kept in url and loaded, and showErrorInfo puts the EmptyLayout into its
 * network-error state. A finished page dismisses that layout, and tapping the layout retries.
 */
package com.zc.molihealth.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliPersonOrderCollects;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.EmptyLayout;
import com.zc.molihealth.utils.UserUtils;

/**
 * 订单-订单预约咨询
 */
public class OrderDoctorConsultFragment extends SupportFragment implements BaseCallback {

    @BindView(id = R.id.webview)
    private WebView webView;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout emptyLayout;
    private MoliPersonOrderCollects activity;
    private BaseUser baseUser;
    private boolean inflated = false;
    private CalroviaUserPresenter orderPresenter;
    /**
     * Stays null until onSuccess delivers a String; the retry listener reads it to choose between
     * reloading and requesting again.
     */
    private String url;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to MoliPersonOrderCollects; under any other host activity it
        // throws ClassCastException here.
        activity = (MoliPersonOrderCollects) getActivity();
        inflated = true;
        return View.inflate(activity, R.layout.fragment_medical_record, null);
    }

    @Override
    protected void initData() {
        super.initData();
        User user = UserUtils.getUser(activity);
        // Only sign and userid are set; the same object is sent again by every retry.
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
    }


    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Configures the WebView client and the retry listener before the request goes out, so any
        // URL from onSuccess loads into a prepared view.
        initWebView();
        orderPresenter = new CalroviaUserPresenter(activity, this);
        orderPresenter.fetchData(baseUser, 22);
    }



    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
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
        // One private app directory named "database" serves as both the database path and the
        // app-cache path.
        String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setAppCachePath(dir);

        // Keeps every followed link inside this WebView; returning true stops the system from
        // passing the link to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, so any error or loading overlay is cleared once
                // content appears.
                emptyLayout.dismiss();
                super.onPageFinished(view, url);
            }
        });

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Retry reloads the URL last received in onSuccess, or requests it again if none arrived.
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                if (url == null || url.length() == 0) {
                    orderPresenter.fetchData(baseUser, 22);
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }


    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int code, String errorInfo, String type) {
        emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);

    }

    @Override
    public void onSuccess(Object obj) {
        // Non-String results are ignored. An empty String is stored but not loaded, so a later
        // retry requests the URL again.
        if (obj instanceof String) {
            url = (String) obj;
            if (url != null && url.length() > 0) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the view and stops any load in progress before destroy() releases the WebView.
        webView.setVisibility(View.GONE);
        webView.stopLoading();
        webView.destroy();
    }
}
