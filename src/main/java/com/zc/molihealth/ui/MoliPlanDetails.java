/*
 * Shows one health plan fetched by the id in the intent extra "plan_Id", using a
 * HealthPlanPresenter whose results come back to onDataLoaded, each keyed by a what code. Result 0
 * fills the header, the avatar row and taskState, then starts a PageLoader that loads the plan's
 * detail page into the WebView. Other results show a timed message and switch the buttons between
 * the start and cancel states. taskState decides what the main button does: at 0 it asks the
 * presenter to execute the plan, otherwise it opens MoliPlanTask. Leaving through the back arrow
 * or the back key sets RESULT_OK and finishes.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.AvatarAdapter;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.presenter.HealthPlanCallback;
import com.zc.molihealth.ui.presenter.HealthPlanPresenter;
import com.zc.molihealth.ui.customview.MyWebview;
import com.zc.molihealth.ui.customview.HtmlImageGetter;
import com.zc.molihealth.ui.view.DataCallback;
import com.zc.molihealth.ui.dialog.TimedToast;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class MoliPlanDetails extends TitleBarActivity implements HtmlImageGetter.ImageDownloadCallback, DataCallback {

    @BindView(id = R.id.iv_plan_custom_bg)
    private ImageView mPlanImage;
    @BindView(id = R.id.tv_custom_planname)
    private TextView mPlanNameText;
    @BindView(id = R.id.tv_custom_planinfo)
    private TextView mPlanInfoText;
    @BindView(id = R.id.tv_custom_planstate)
    private TextView mPlanStateText;
    @BindView(id = R.id.ll_plan_bottom)
    private LinearLayout mPlanBottom;
    @BindView(id = R.id.tv_plan_detail)
    private MyWebview mPlanData;

    @BindView(click = true, id = R.id.bt_plan_daytask)
    public Button mDayTaskBt;
    @BindView(click = true, id = R.id.bt_plan_canceltask)
    public Button mCancelTaskBt;

    private AvatarAdapter mHeadAvatarAdapter;
    @BindView(id = R.id.head_grid)
    private GridView mHeadAvatarGrid;
    private List<String> mHeadPics;

    /**
     * Receives messages from webLoader; message 1 passes the loader's local image paths to the
     * JavaScript bridge.
     */
    private Handler mUIhandler = null;
    private HealthPlanCallback mPlanPre;
    float density;
    /**
     * Parsed from the plan's task_state and reset by showResultDialog; it stays 0 until a nonempty
     * task_state arrives.
     */
    private int taskState = 0;
    /**
     * Sent with every presenter call and passed on to MoliPlanTask; it is null if the intent has
     * no such extra.
     */
    private String planId = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_plan_details);
    }

    @Override
    protected void onBack() {
        super.onBack();
        closePage();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
    }

    /**
     * The back key goes through closePage, the same path as the title-bar arrow, so the caller
     * gets RESULT_OK either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                closePage();
                break;
            }

        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        backImage.setImageResource(R.mipmap.icon_btn_back);
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
        titleText.setText("健康计划详情");
        shareText.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("健康计划详情");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("健康计划详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The presenter reports back to this activity through the DataCallback methods below.
        mPlanPre = new HealthPlanPresenter(aty, this);
        planId = this.getIntent().getStringExtra("plan_Id");
        // Created here so initWidget can register it on the WebView before any page loads.
        jsInterface = new MoliJavascriptInterface(aty);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Each avatar column is the cell size plus 4 dp, turned into pixels; at density 3 this is
        // 30 * 3 = 90 px. refreshHeadPics sizes the grid from this value.
        cellWidth = (int)(density * (cellTextSize + 4));
        mHeadAvatarGrid.setColumnWidth(cellWidth);
        mHeadAvatarGrid.setHorizontalSpacing(15);
        mHeadAvatarGrid.setStretchMode(GridView.NO_STRETCH);

        mPlanData.setHorizontalScrollBarEnabled(false);
        mPlanData.setVerticalScrollBarEnabled(false);

        WebSettings settings = mPlanData.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The bridge is registered under the loader's interface name before the loader runs, so
        // the loaded page can reach it.
        mPlanData.addJavascriptInterface(jsInterface, PageLoader.jsInterfaceName);
        webLoader = new PageLoader(mPlanData, aty, new IndexCallback() {
            @Override
            public void onIndexChanged(int position) {
            }
        }, 1);
        // The bottom button bar is made visible only once the WebView reports that its content has
        // loaded.
        mPlanData.setDf(new MyWebview.OnContentLoadedListener() {
            @Override
            public void onContentLoaded() {
                mPlanBottom.setVisibility(View.VISIBLE);
            }

        });
        mUIhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1) {
                    mHeadPics = webLoader.getImageLocalUrls();
                    jsInterface.setImageUrls(mHeadPics);
                }

            }
        };

        webLoader.setHandler(mUIhandler);
        // The detail request is sent last, after the WebView, loader and handler exist, because
        // its what 0 result uses all of them.
        mPlanPre.loadPlanDetail(planId);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch(v.getId()) {
            case R.id.bt_plan_daytask:
                // The button label and taskState change only when the execute result comes back
                // through onDataLoaded.
                if(taskState == 0) {

                    mPlanPre.executePlan(planId);

                }else {
                    Intent goTask = new Intent(aty, MoliPlanTask.class);
                    goTask.putExtra("plan_Id", planId);
                    showActivity(aty, goTask);
                }
                break;

            case R.id.bt_plan_canceltask:
                mPlanPre.cancelPlan(planId);

                break;

        }

    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int what, String error, String message) {
        // Every failure shows the same toast, whatever the what code, and leaves the buttons and
        // taskState unchanged.
        ViewInject.toast(aty, "网络请求失败，请重试!");
    }

    @Override
    public void onDataLoaded(int what, Object obj) {

        // what 0 is the plan detail and 1 the execute result; any other value is treated as the
        // cancel result.
        if(what == 0) {
            MoliPlanBean temp = (MoliPlanBean)obj;
            if(temp != null) {
                mPlanNameText.setText(temp.getPlan_title());
                mPlanInfoText.setText(temp.getPlan_info());
                mPlanStateText.setText(temp.getPartake() + "已加入");
                // An empty task_state keeps the current taskState. A null one makes equals throw,
                // and a non-numeric one makes parseInt throw.
                if(!temp.getTask_state().equals("")) {
                    taskState = Integer.parseInt(temp.getTask_state());
                }

                if(taskState == 0) {
                    mCancelTaskBt.setVisibility(View.GONE);
                    // The label is set only for state 0; for a nonzero state the button text is
                    // left as it is.
                    mDayTaskBt.setText("我要执行");
                }else {
                    mCancelTaskBt.setVisibility(View.VISIBLE);
                }
                // The plan's detail path is expanded by UserUtils.getFullUrl before the loader
                // fetches it.
                String url = UserUtils.getFullUrl(temp.getPlan_detail());
                webLoader.setUrl(url);
                webLoader.execute();
                // The header image loads only for a non-empty URL, using the full disk cache and a
                // placeholder.
                if(aty != null && temp.getPlan_image() != null && temp.getPlan_image().length() > 0) {

                    Glide.with(aty).load(temp.getPlan_image()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_pic).into(mPlanImage);
                }
                // A null or empty list leaves the avatar grid as it was.
                refreshHeadPics(temp.getHeadPic());
            }

        }else if(what == 1) {
            showResultDialog(what, "该方案已添加到首页");
        }else {
            showResultDialog(what, "该方案已取消");
        }

    }

    @Override
    public void onImageDownloaded() {
    }

    private MoliJavascriptInterface jsInterface;
    private PageLoader webLoader;

    float cellTextSize = 26f;
    int cellWidth = 0;

    /**
     * Sizes the grid to exactly one row with a column per picture, then creates the adapter on the
     * first call and refreshes it on later calls.
     */
    private void refreshHeadPics(List<String> headpics) {
        if(headpics == null || headpics.size() <= 0) {
            return;
        }
        int pic_sum = headpics.size();
        // Columns plus the 15 px spacing between them and the grid padding. For example, 3
        // pictures at density 2 give 3 * 60 + 2 * 15 = 210 px.
        int grid_width = pic_sum * cellWidth + (pic_sum - 1) * 15
                + mHeadAvatarGrid.getPaddingLeft() + mHeadAvatarGrid.getPaddingRight();
        // The row is one cell plus 18 px tall and is centered in its LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(grid_width, cellWidth + 18);
        params.gravity = Gravity.CENTER;
        mHeadAvatarGrid.setLayoutParams(params);

        mHeadAvatarGrid.setNumColumns(pic_sum);

        if(mHeadAvatarAdapter == null) {
            mHeadAvatarAdapter = new AvatarAdapter(aty, mHeadAvatarGrid, headpics);
            mHeadAvatarGrid.setAdapter(mHeadAvatarAdapter);
        }else {
            mHeadAvatarAdapter.refresh(headpics);
        }
    }

    /**
     * Shows a timed message that touches outside cannot dismiss. what 2 returns to the start
     * state. Any other value shows the cancel button, relabels the main button to view today's
     * tasks and sets taskState to 1, which sends the next click to MoliPlanTask.
     */
    private void showResultDialog(int what, String message) {
        TimedToast.ToastBuilder toastBuilder = new TimedToast.ToastBuilder(aty);
        toastBuilder.setMessage(message);
        TimedToast toast = toastBuilder.create();
        toast.setCanceledOnTouchOutside(false);
        toast.show();

        if(what == 2) {
            mCancelTaskBt.setVisibility(View.GONE);
            mDayTaskBt.setText("我要执行");
            taskState = 0;
        }else {
            mCancelTaskBt.setVisibility(View.VISIBLE);
            mDayTaskBt.setText("查看今日任务");
            taskState = 1;
        }

    }

    /**
     * 关闭页面
     */
    private void closePage() {
        // The caller gets RESULT_OK with an empty intent whether or not the plan was executed or
        // cancelled.
        Intent back = new Intent();
        setResult(RESULT_OK, back);
        finish();
    }

}
