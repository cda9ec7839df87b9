/*
 * Shows one task of a plan as an HTML page in a WebView, with a date popup for switching between
 * the plan's tasks and a button for finishing the current one. initData reads plan_Id and creates
 * the presenter and the JavaScript interface. initWidget builds the date popup, the share dialog
 * and the WebView with its loadHandler, then requests the task list. onDataLoaded either receives
 * the list, picking the task marked current and loading its page through a new PageLoader, or
 * receives a finished task, which then has its state set to "1". When PageLoader sends message 1
 * to loadHandler, its local image URLs are passed to the JavaScript interface.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.PlanDateAdapter;
import com.zc.molihealth.ui.bean.MoliPlanTaskBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.presenter.TodayTaskCallback;
import com.zc.molihealth.ui.presenter.TodayTaskPresenter;
import com.zc.molihealth.ui.circle.widgets.dialog.CircleInputDialog;
import com.zc.molihealth.ui.customview.MyWebview;
import com.zc.molihealth.ui.customview.HtmlImageGetter;
import com.zc.molihealth.ui.view.DataCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 功能：  今日任务
 */
public class MoliPlanTask extends TitleBarActivity
        implements PopupWindow.OnDismissListener, UMShareListener,
        HtmlImageGetter.ImageDownloadCallback, DataCallback {

    /**
     * Local image URLs from the latest PageLoader, set when loadHandler receives message 1.
     */
    private List<String> taskHtmlParts;
    private ShareModel shareModel;
    @BindView(id = R.id.tv_task_content)
    private MyWebview webView;

    @BindView(id = R.id.bt_plan_daytask, click = true)
    private Button dayTaskButton;

    private ListView dateListView;
    private PopupWindow datePopup;

    private CircleInputDialog inputDialog;
    //分享弹出框
    private ShareDialog sharePopup;
    //弹出日期列表
    private PlanDateAdapter dateAdapter;
    //计划方案的list
    private List<MoliPlanTaskBean> taskList;
    //当前显示的计划方案
    private MoliPlanTaskBean currentTask;
    //计划任务操作信息的callback 接口
    private TodayTaskCallback taskPresenter;
    //方案id
    private String planId;

    //计划的状态
    private String[] taskStateNames = new String[]{
            "已完成", "执行中", "未完成", "未开始"
    };
    /**
     * Never reassigned in this class, so finishPlan always receives 0.
     */
    private int taskStateIndex = 0;

    //JavaScript接口，图片url收集
    private MoliJavascriptInterface jsInterface;
    //页面loader
    private PageLoader htmlLoader;
    /**
     * Created in initWebView. It stays null until then, and every PageLoader is given it.
     */
    private Handler loadHandler = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_plan_task);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onMenu1Click() {
        // The second menu icon opens the date list, and the first menu icon opens sharing.
        super.onMenu1Click();
        showDatePopup();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        showSharePopup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        backImage.setImageResource(R.mipmap.icon_btn_back);
        menuImage.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_date);
        // Places the date icon to the left of the share icon in the title bar.
        RelativeLayout.LayoutParams imageParams =
                (RelativeLayout.LayoutParams) menuImage1.getLayoutParams();
        imageParams.addRule(RelativeLayout.LEFT_OF, R.id.titlebar_img_menu);
        menuImage1.setLayoutParams(imageParams);
        menuText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        menuImage1.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText("今日任务");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("今日任务");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("今日任务");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initData() {
        super.initData();
        sharePopup = new ShareDialog(aty);
        planId = getIntent().getStringExtra("plan_Id");
        taskPresenter = new TodayTaskPresenter(aty, this);
        jsInterface = new MoliJavascriptInterface(aty);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The date adapter is built here while taskList is still null and is refreshed when the
        // list arrives.
        initDatePopup();
        //初始化分享弹出框
        sharePopup.setShareListener(this);
        // This activity's onDismiss restores full window opacity after the share dialog closes.
        sharePopup.setOnDismissListener(this);

        // Must run before loadTodayTasks, so loadHandler exists by the time the task list arrives and a
        // loader is created.
        initWebView();

        taskPresenter.loadTodayTasks(planId);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.bt_plan_daytask:
                // currentTask must already be set. The button is enabled only for task state 2,
                // see updateTaskButton. TodayTaskPresenter.finishPlan starts the request (its onValue
                // hands a result back to this screen).
                taskPresenter.finishPlan(taskStateIndex,
                        String.valueOf(currentTask.getMy_plan_id()));
                break;
        }
    }

    @Override
    public void showProcess(boolean loading) {

    }

    /**
     * Errors are not shown to the user on this screen.
     */
    @Override
    public void showErrorInfo(int code, String msg, String during) {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataLoaded(int position, Object data) {
        // A List is the plan's tasks. The first bean whose current value parses to 1 becomes
        // currentTask, and a non-numeric value throws NumberFormatException.
        if (data != null) {
            if (data instanceof List) {
                taskList = (List<MoliPlanTaskBean>) data;
                for (MoliPlanTaskBean bean : taskList) {
                    if (Integer.parseInt(bean.getCurrent()) == 1) {
                        currentTask = bean;
                        break;
                    }
                }

                // If no task is marked current and none was chosen before, no page loads, but the
                // date list is still filled.
                if (currentTask != null) {
                    updateTaskButton(currentTask);
                    // A new PageLoader is made for each page load; it reports image progress to
                    // loadHandler and fetches the formatted task_detail URL.
                    htmlLoader = new PageLoader(webView, aty, null, 1);
                    htmlLoader.setHandler(loadHandler);
                    htmlLoader.setUrl(UserUtils.formatUrl(currentTask.getTask_detail()));
                    htmlLoader.execute();
                }
                dateAdapter.refresh(taskList);
            } else if (data instanceof MoliTaskBean) {
                taskList.get(position).setTask_state("1");
                dateAdapter.refresh(taskList);
                updateTaskButton(taskList.get(position));
                MoliUtils.showTaskToast(aty, (MoliTaskBean) data);
            }
        } else {
            // Null data is treated as a finish with no reward info: the same state update happens
            // without the toast.
            taskList.get(position).setTask_state("1");
            dateAdapter.refresh(taskList);
            updateTaskButton(taskList.get(position));
        }
    }

    @Override
    public void onImageDownloaded() {

    }

    /**
     * A null task leaves the button unchanged. A state outside 1 to 4 goes past taskStateNames and
     * throws. Only state 2 leaves the button enabled.
     */
    private void updateTaskButton(MoliPlanTaskBean currentTask) {
        if (currentTask != null) {
            int index = Integer.parseInt(currentTask.getTask_state());
            dayTaskButton.setText(taskStateNames[index - 1]);
            if (index == 2) {
                dayTaskButton.setClickable(true);
                dayTaskButton.setEnabled(true);
            } else {
                dayTaskButton.setClickable(false);
                dayTaskButton.setEnabled(false);
            }
        }
    }

    private void initDatePopup() {
        LayoutInflater inflater =
                (LayoutInflater) aty.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取自定义布局文件
        View view = inflater.inflate(R.layout.pop_plan_date, null);
        dateListView = (ListView) view.findViewById(R.id.lv_plan_date);
        // The popup wraps its list. The transparent background set below lets taps outside close
        // it.
        datePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置点击外部可以取消
        datePopup.setOutsideTouchable(true);
        //点击弹出框后点击空白处可取消，注意：该方法需要先调用setOutsideTouchable（true）
        datePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Closing the date list restores the window opacity that showDatePopup halved.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //点击完消失后设置半透明背景消失
                MoliUtils.setWindowAlpha(aty, 1f);
            }
        });

        dateAdapter = new PlanDateAdapter(aty, dateListView, taskList);
        dateListView.setAdapter(dateAdapter);
        // Picking a date makes that task current, updates the button, loads its page and closes
        // the popup. The index callback does nothing.
        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentTask = taskList.get(position);
                updateTaskButton(currentTask);
                htmlLoader = new PageLoader(webView, aty, new IndexCallback() {
                    @Override
                    public void onIndexChanged(int index) {
                    }
                }, 1);
                htmlLoader.setHandler(loadHandler);
                htmlLoader.setUrl(UserUtils.formatUrl(currentTask.getTask_detail()));
                htmlLoader.execute();
                datePopup.dismiss();
            }
        });
    }

    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the interface registered below to be reachable from the page.
        // Network images are blocked from loading by themselves.
        settings.setJavaScriptEnabled(true);  // 设置启用js功能
        settings.setBlockNetworkImage(true);  // 设置启用图片不加载功能
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // 添加JS接口
        webView.addJavascriptInterface(jsInterface, PageLoader.jsInterfaceName);
        // The Handler binds to the looper of the thread creating it. Message 1 reads the image
        // URLs from whichever htmlLoader was made last.
        loadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        taskHtmlParts = htmlLoader.getImageLocalUrls();
                        jsInterface.setImageUrls(taskHtmlParts);
                        break;
                }
            }
        };

        // The task button is made visible once the WebView reports that its content has loaded.
        webView.setDf(new MyWebview.OnContentLoadedListener() {
            @Override
            public void onContentLoaded() {
                dayTaskButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 功能：显示日期选择的PopupWindow
     */
    private void showDatePopup() {
        // The popup drops below the title bar, shifted right by the display width minus base112dp.
        // For example, a 1080 px display and a base112dp of 336 px give an offset of 744 px.
        datePopup.showAsDropDown(
                titleBar,
                aty
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getWidth()
                        - (int) getResources().getDimension(R.dimen.base112dp),
                0);
        //设置半透明
        MoliUtils.setWindowAlpha(aty, 0.5f);
    }

    /**
     * 功能：显示分享的PopupWindow
     */
    private void showSharePopup() {
        // Sets up the share dialog, shows it at the bottom centre and dims the window. The dismiss
        // listener set in initWidget restores the opacity.
        sharePopup.prepareShare(null, 0);
        sharePopup.showGrid(2);
        sharePopup.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        MoliUtils.setWindowAlpha(aty, 0.5f);
    }

    /**
     * 功能：友盟分享回调
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Share outcome callbacks only show a toast for success, failure or cancel.
        ViewInject.toast(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ViewInject.toast(this, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ViewInject.toast(this, "分享取消");
    }

    @Override
    public void onDismiss() {
        // Shared by the share dialog and set in initWidget; it undoes the half dimming from
        // showSharePopup.
        MoliUtils.setWindowAlpha(this, 1f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI, which completes share flows that
        // return through this activity.
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }
}
