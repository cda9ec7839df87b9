/*
 * Test screen that shows HTML content in a WebView. The intent's str_info is parsed into a URL and
 * loaded by a PageLoader task while a spinner hides the content. initWebView must run before the
 * loader is started in initWidget, because it creates the Handler that the loader is given; that
 * Handler passes the loader's local image paths to the JavaScript bridge. Progress arrives through
 * onIndexChanged, and at 100 or more the spinner is swapped for the content. The resize method
 * sets the WebView height from a value the page supplies.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 *  Demo测试，用于测试WebView内容
 *
 */
public class MoliDemoPage extends TitleBarActivity implements IndexCallback
{
    @BindView(id = R.id.wv_newsinfo)
    private WebView webView;

    @BindView(id = R.id.tv_button_buy, click = true)
    private Button buyButton;

    @BindView(id = R.id.pb_progress, click = true)
    private ImageView progressIcon;

    @BindView(id = R.id.tv_info_network)
    private TextView networkInfoText;

    @BindView(id = R.id.ll_layout)
    private LinearLayout contentLayout;

    /**
     * Both start as empty strings, but getStringExtra returns null for a missing extra, which
     * initWidget checks for infoString.
     */
    private String infoString = "";
    private String title = "";

    private LoadingAnimator progressDrawable;
    private PageLoader loader;
    private Handler handler;
    private List<String> imageUrls;
    private MoliJavascriptInterface jsBridge;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.aty_step_plan_help);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        titleText.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.INVISIBLE);
        titleText.setText(title);
    }

    @Override
    protected void onBack()
    {
        super.onBack();
        finish();
    }

    @Override
    public void initData()
    {
        super.initData();

        title = getIntent().getStringExtra("title");
        infoString = getIntent().getStringExtra("str_info");
    }

    @Override
    public void initWidget()
    {
        super.initWidget();

        progressDrawable = new LoadingAnimator(progressIcon.getContext(), R.drawable.progress_vehicle_animation, progressIcon);

        // 隐藏购买按钮
        buyButton.setVisibility(View.GONE);

        initWebView();

        // Without str_info nothing is loaded and no spinner starts.
        if (infoString != null && infoString.length() > 0)
        {
            // 显示加载对话框
            showLoading();
            // This replaces the loader made in initWebView; it is given the same handler, and
            // setListener routes its progress to onIndexChanged.
            loader = new PageLoader(webView, aty, null, 1);
            // 设置数据读取回调
            loader.setHandler(handler);
            loader.setListener(this);
            loader.setUrl(UserUtils.parseInfo(infoString));
            loader.execute(new Void[0]);
        }
    }

    /**
     * 显示进度条
     */
    private void showLoading()
    {
        // 显示进度条
        progressIcon.setVisibility(View.VISIBLE);
        // Content stays hidden until onIndexChanged reports 100 or more.
        contentLayout.setVisibility(View.GONE);

        if (progressDrawable != null && !progressDrawable.isRunning() && progressDrawable != null
                && !progressDrawable.isRunning())
        {
            progressDrawable.start(new Runnable()
            {
                @Override
                public void run()
                {

                }
            }, null);
        }
    }

    private void setLoadingState(boolean isFinish)
    {
        // isFinish true shows the content and hides the icon, false does the reverse; the animator
        // is stopped in both cases.
        if (progressIcon != null && contentLayout != null)
        {
            if (!isFinish)
            {
                contentLayout.setVisibility(View.GONE);
                progressIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                progressIcon.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

        if (progressDrawable != null && progressDrawable.isRunning())
        {
            progressDrawable.setRunning(false);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView()
    {
        jsBridge = new MoliJavascriptInterface(aty);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings ws = webView.getSettings();
        // 支持javascript
        ws.setJavaScriptEnabled(true);
        // The WebView does not fetch network images itself.
        ws.setBlockNetworkImage(true);
        // 禁用缩放
        ws.setSupportZoom(false);
        // 禁用内置缩放控件
        ws.setBuiltInZoomControls(false);
        ws.setDefaultTextEncodingName("UTF-8");
        // Wide viewport with overview mode lays the page out to fit the screen width.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        // The bridge is exposed to page scripts under the loader's interface name.
        webView.addJavascriptInterface(jsBridge, PageLoader.jsInterfaceName);

        // This loader's progress callback does nothing; initWidget replaces the loader when there
        // is content to load.
        loader = new PageLoader(webView, aty, new IndexCallback()
        {
            @Override
            public void onIndexChanged(int progress)
            {

            }
        }, 1);

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // 更新数据成功
                if (msg.what == 1)
                {
                    // 获取图片地址
                    imageUrls = loader.getImageLocalUrls();
                    jsBridge.setImageUrls(imageUrls);
                }
            }
        };

        // 设置数据读取回调
        loader.setHandler(handler);
    }

    // js通信接口
    @JavascriptInterface
    public void resize(final float height)
    {
        // JavaScript interface calls arrive off the UI thread, so the view change is posted to it.
        // The height is scaled by display density: 500 at density 2.0 gives 1000 px, with the
        // width set to the full screen width.
        aty.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(aty, "" + height, Toast.LENGTH_LONG).show();
                webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            webView.destroy();
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    @Override
    public void onIndexChanged(int index)
    {
        // Values below 100 are ignored; 100 or more shows the content and stops the spinner.
        if (index >= 100)
        {
            setLoadingState(true);
        }
    }
}
