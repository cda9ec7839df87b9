/*
 * Shows the step plan's help text in a WebView: initWidget first configures the view, then asks
 * CalroviaUserPresenter for the help data, and onSuccess points a PageLoader at the explanation
 * URL and runs it. The loader reports back through a Handler; on message 1, the activity copies
 * the loader's local image paths into the JavaScript interface that the page calls. setupWebView
 * must run before the request, because onSuccess reuses the handler it creates.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliStepPlanHelpBean;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class MoliStepPlanHelp extends TitleBarActivity implements BaseCallback {

    @BindView(id = R.id.wv_newsinfo)
    private WebView webView;

    /**
     * Current loader; onSuccess replaces it, and the handler reads this field, so it always
     * queries the newest loader.
     */
    private PageLoader webPageLoader;
    private List<String> loadedItems;
    private MoliJavascriptInterface jsInterface;
    private Handler handler;

    private CalroviaUserPresenter planHelpRequest;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_step_plan_help);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The title is set in onStart, so it is applied again each time the screen becomes
        // visible; INVISIBLE hides the menu icon but keeps its space.
        titleText.setText("活动帮助");
        titleText.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBack() {
        super.onBack();

        finish();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setupWebView();
        requestPlanHelp();
    }

    private void requestPlanHelp() {

       planHelpRequest = new CalroviaUserPresenter(aty, MoliStepPlanHelp.this);
       // Passes an empty BaseUser and 24 to fetchData; the reply is handled in onSuccess as a
       // MoliStepPlanHelpBean.
       planHelpRequest.fetchData(new BaseUser(), 24);
    }

    private void setupWebView() {
        jsInterface = new MoliJavascriptInterface(aty);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Network image loading is blocked in this WebView, while JavaScript stays enabled so the
        // page can reach jsInterface.
        settings.setBlockNetworkImage(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Registered under PageLoader.jsInterfaceName, so the page script and the loader use the
        // same name.
        webView.addJavascriptInterface(jsInterface, PageLoader.jsInterfaceName);

        // This first loader carries only an empty index callback and is never executed in this
        // file; onSuccess builds the one that actually loads the page.
        webPageLoader = new PageLoader(webView, aty, new IndexCallback() {
            @Override
            public void onIndexChanged(int index) {

            }
        }, 1);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message code 1 is the only one handled; any other code is ignored.
                if (msg.what == 1) {

                    loadedItems = webPageLoader.getImageLocalUrls();
                    jsInterface.setImageUrls(loadedItems);
                }
            }
        };

        webPageLoader.setHandler(handler);
    }

    @Override
    public void showProcess(boolean isProcess) {

    }

    @Override
    public void showErrorInfo(int status, String message, String url) {

    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof MoliStepPlanHelpBean) {
            MoliStepPlanHelpBean planHelpBean = (MoliStepPlanHelpBean) data;

            webPageLoader = new PageLoader(webView, aty, null, 1);
            webPageLoader.setHandler(handler);
            // The URL is set only when the explanation text is non-empty, but execute runs either
            // way.
            if (planHelpBean != null && planHelpBean.getHelp().getActivity_explain().length() > 0) {
                webPageLoader.setUrl(UserUtils.parseExplainUrl(planHelpBean.getHelp().getActivity_explain()));
            }
            webPageLoader.execute();
        }
    }
}
