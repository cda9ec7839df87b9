/*
 * Shows a medical-record web page whose address is fetched with code 23, using the same user,
 * presenter and callback flow as the other order tabs. The page can call back into Java through a
 * bridge named local_obj, which stores a string in jsValue. A WebChromeClient drives the
 * EmptyLayout from load progress and network state, shows JS alerts as native dialogs, and turns
 * page file inputs into a system image picker. The pick result returns through onActivityResult to
 * the pending callback that matches the request code. MedicalWebViewClient keeps navigation in the
 * view, shows a local error page when offline, and replaces the body after a load error.
 */
package com.zc.molihealth.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.moli.lib.kjframe.utils.SystemTool;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliPersonOrderCollects;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.EmptyLayout;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * 订单-电子病历
 */
public class OrderMedicalRecordFragment extends SupportFragment implements BaseCallback{


    @BindView(id = R.id.webview)
    private WebView webView;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout emptyLayout;
    private BaseUser baseUser;
    private boolean inflated;
    private MoliPersonOrderCollects activity;
    private CalroviaUserPresenter orderPresenter;
    /**
     * Pending single-file answer for the legacy chooser path (request code 1); it is held until
     * onActivityResult answers it and then cleared.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending multi-file answer for onShowFileChooser (request code 2); it is cleared after use
     * the same way.
     */
    private ValueCallback<Uri[]> filesCallback;
    private String url = "";
    private String pageType = "0";


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be MoliPersonOrderCollects.
        activity = (MoliPersonOrderCollects) getActivity();
        inflated = true;
        return View.inflate(activity, R.layout.fragment_medical_record, null);
    }

    @Override
    protected void initData() {
        super.initData();
        User user = UserUtils.getUser(activity);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
    }


    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        initWebView();
        orderPresenter = new CalroviaUserPresenter(activity, this);
        // Sends the user's sign and userid with code 23; the result arrives in onSuccess or
        // showErrorInfo.
        orderPresenter.fetchData(baseUser, 23);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.setVisibility(View.GONE);
        // Hides the view, then releases the WebView after the fragment's own teardown.
        webView.destroy();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        // 用来在网页种调用Java方法
        // 第二个参数为本地对象在JS里的名称
        webView.addJavascriptInterface(new JsValueReceiver(), "local_obj");
        // MedicalWebViewClient handles link navigation, the offline fallback and load errors.
        webView.setWebViewClient(new MedicalWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The offline check comes first, so without a network the error state is shown at
                // any progress value. For example, progress 100 with a network dismisses the
                // layout, progress 60 changes nothing, and 120 or -1 shows the error.
                if (webView != null && !SystemTool.checkNet(activity)) {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                } else if (newProgress == 100) {
                    emptyLayout.dismiss();
                } else if (newProgress >= 100 || newProgress < 0) {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                // Shows the alert text in a non-cancelable dialog with one confirm button.
                AlertDialog.Builder b = new AlertDialog.Builder(view
                        .getContext());
                b.setTitle("xxx提示").setMessage(message).setPositiveButton("确定", null);
                b.setCancelable(false);
                b.setIcon(R.mipmap.moli_icon_logo);
                b.create().show();
                // Confirms the alert at once, so page script continues without waiting for the
                // dialog to be tapped. Returning true stops the WebView from showing its own
                // alert.
                result.confirm();
                return true;
            }

            // File chooser callbacks of older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // These overloads carry no @Override because they are not public WebChromeClient
                // API; older WebViews find them by name.
                openChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // fileChooserParams is not read, so the picker always asks for images. Returning
                // true commits to answering filePathCallback, which onActivityResult does.
                openMultiChooser(filePathCallback);
                return true;
            }
        });
    }

    private void openChooser(ValueCallback<Uri> callback) {
        // Replaces any earlier pending callback without answering it.
        fileCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 1 routes the result to fileCallback in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    private void openMultiChooser(ValueCallback<Uri[]> callback) {
        filesCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // Request code 2 routes the result to filesCallback in onActivityResult.
        startActivityForResult(chooserIntent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && fileCallback != null) {
            // A cancel or a missing intent sends null, so the page learns nothing was picked. The
            // callback is still answered and then cleared, ready for the next request.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 2 && filesCallback != null) {
            // parseResult turns the result into a Uri array, or null when the pick was cancelled.
            filesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filesCallback = null;
        }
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
        // Non-String results are ignored; an empty String is stored but not loaded.
        if (obj instanceof String) {
            url = (String) obj;
            if (url != null && url.length() > 0) {
                webView.loadUrl(url);
            }
        }

    }


    /**
     * Written from page script through local_obj.setValue. Bridge methods run on a WebView
     * background thread, not the UI thread.
     */
    private String jsValue;

    /**
     * js调用
     */

    final class JsValueReceiver {
        /**
         * From API 17 on, only methods carrying this annotation can be called from JavaScript.
         */
        @JavascriptInterface
        public void setValue(String v) {
            jsValue = v;
        }
    }


    /**
     * 健康档案WebViewClient
     */
    final class MedicalWebViewClient extends WebViewClient {

        // 在当前WebView加载url
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded as received, keeping its encoding.
            if (MoliUtils.isNetworkAvailable(activity)) {
                // When online, onLoadResource is invoked directly and the URL is then loaded in
                // this same view.
                onLoadResource(view, url);
                view.loadUrl(url);

            } else {
                // When offline, the bundled asset page is shown instead of the requested URL.
                view.loadUrl("file:///android_asset/err.html");

            }
            // Both branches load into this view, so true is returned so the system does not open
            // the link elsewhere.
            return true;
        }

        // 开始由url转换为页面的时候
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // 页面加载结束的时候
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // 加载错误的时候
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Runs a javascript: URL on the current document to overwrite its body with a fixed
            // not-found message.
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 出现错误执行js代码
            view.loadUrl(
                    "javascript:document.body.innerHTML=\"" + "Page NO FOUND！"+ "\"");
        }
    }

}
