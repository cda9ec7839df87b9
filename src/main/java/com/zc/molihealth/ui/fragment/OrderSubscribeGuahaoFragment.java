/*
 * Shows two web pages under two radio tabs, with both page addresses fetched from the server
 * first. initData builds a BaseUser with sign, userid and page and configures the WebView.
 * initWidget calls loadTab(TAB_REQUEST), which fetches code 21 through CalroviaUserPresenter.
 * onSuccess stores the two URLs from MoliOrderSubscribeGuahaoBean, shows the tab bar and loads the
 * first tab. Tab clicks arrive through widgetClick, while errors hide the tab bar and show the
 * EmptyLayout, whose tap retries.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliPersonOrderCollects;
import com.zc.molihealth.ui.adapter.SubscribeGuahaoAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliOrderSubscribeGuahaoBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.EmptyLayout;
import com.zc.molihealth.utils.UserUtils;

/**
 * 订单-预约挂号
 */
public class OrderSubscribeGuahaoFragment extends SupportFragment implements BaseCallback {
    @BindView(id = R.id.webview)
    private WebView webView;
    @BindView(id = R.id.ll_web_tv_title1)
    private LinearLayout titleLayout;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout emptyLayout;
    private MoliPersonOrderCollects activity;
    @BindView(click = true, id = R.id.radio_tab1)
    private RadioButton tab1Button;
    @BindView(click = true, id = R.id.radio_tab2)
    private RadioButton tab2Button;
    private String weiyiUrl;
    private String roadUrl;

    private BaseUser baseUser;
    private int page = 1, pageCount = 0;
    private boolean inflated = false;

    private CalroviaUserPresenter orderPresenter;
    private TextView titleText;
    private SubscribeGuahaoAdapter adapter;
    /**
     * These three values are the only inputs loadTab acts on.
     */
    private static int TAB_FIRST = 1;
    private static int TAB_SECOND = 2;
    private static int TAB_REQUEST = 3;
    /**
     * Holds the address currently loaded, so the retry listener can reload it.
     */
    private String currentUrl = "";


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be MoliPersonOrderCollects.
        activity = (MoliPersonOrderCollects) getActivity();
        inflated = true;
        return View.inflate(activity, R.layout.fragment_order_subscribe_guahao, null);
    }

    @Override
    protected void initData() {
        super.initData();
        User user = UserUtils.getUser(activity);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        baseUser.setPages(page);
        // Configures the WebView here, before initWidget sends the request whose result loads a
        // URL.
        initWebView();
    }


    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        loadTab(TAB_REQUEST);

    }

    /**
     * TAB_FIRST and TAB_SECOND record and load the stored URL. TAB_REQUEST builds a new presenter
     * and fetches with code 21. Any other value does nothing.
     */
    private void loadTab(int type){
        if (type == TAB_FIRST) {
            currentUrl = weiyiUrl;
            webView.loadUrl(currentUrl);
        } else if (type == TAB_SECOND) {
            currentUrl = roadUrl;
            webView.loadUrl(currentUrl);
        } else if(type == TAB_REQUEST) {
            orderPresenter = new CalroviaUserPresenter(activity, this);
            orderPresenter.fetchData(baseUser, 21);
        }
    }


    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        // Only the two tab buttons are registered for clicks; other ids fall through.
        switch (v.getId()) {
            case R.id.radio_tab1:
                loadTab(TAB_FIRST);
                break;
            case R.id.radio_tab2:
                loadTab(TAB_SECOND);
                break;
        }
    }


    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int code, String errorInfo, String type) {
        emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        // Hiding the tab bar keeps the tabs out of reach until a successful fetch shows it again.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof MoliOrderSubscribeGuahaoBean) {
            MoliOrderSubscribeGuahaoBean bean = (MoliOrderSubscribeGuahaoBean) obj;
            roadUrl = bean.getRoad();
            weiyiUrl = bean.getWeiyi();
            titleLayout.setVisibility(View.VISIBLE);
            // Every successful fetch resets the view to the first tab.
            loadTab(TAB_FIRST);
        }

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
        String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setAppCachePath(dir);

        // Keeps every followed link inside this WebView, and clears the EmptyLayout when any page
        // finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                emptyLayout.dismiss();
                super.onPageFinished(view, url);
            }
        });

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                // Retry requests the tab URLs again if none were received, else reloads currentUrl.
                if (currentUrl == null || currentUrl.isEmpty()) {
                    loadTab(TAB_REQUEST);
                } else {
                    webView.loadUrl(currentUrl);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Hides the view and stops any load in progress before destroy() releases the WebView.
        super.onDestroy();
        webView.setVisibility(View.GONE);
        webView.stopLoading();
        webView.destroy();
    }
}
