/*
 * Shows one day's step record: a dashed progress circle against a 10000-step goal, calories, fat,
 * ranking, a reward-task list and a monthly prize activity, plus a hidden card that is captured
 * for sharing. Server results arrive in onSuccess (errors in showErrorInfo) and are dispatched by
 * their type. For today, the band forwarder also pushes live step strings to onDataReceived. Both
 * paths end in showStepData, which writes stepCount, fatValue and rankNum for the share card and
 * the task adapter. stepDynamicBean must be loaded before the arrows, the info link or band
 * updates read it.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.BandDataForwarder;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometer;
import com.zc.molihealth.ui.adapter.HotPlanPrizeAdapter;
import com.zc.molihealth.ui.adapter.StepDynamicTaskAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliPackageBean;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliStepDynamicBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.presenter.PlanTaskPresenter;
import com.zc.molihealth.ui.presenter.PrizePresenter;
import com.zc.molihealth.ui.presenter.StepDataPresenter;
import com.zc.molihealth.ui.presenter.TaskSyncPresenter;
import com.zc.molihealth.ui.customview.MyListView;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.view.PlanCallback;
import com.zc.molihealth.ui.view.ProgressCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 计步动态界面
 */
public class MoliStepDynamic extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener,
        PopupWindow.OnDismissListener, UMShareListener,
        BandDataForwarder.BluetoothListener, HotPlanPrizeAdapter.PrizeListener,
        StepDynamicTaskAdapter.OnRewardClickListener,
        BaseCallback, PlanCallback, ProgressCallback {
    private boolean initFlag = true;
    @BindView(id = R.id.tv_share_fat)
    private TextView shareFat;
    @BindView(id= R.id.tv_share_ranking)
    private TextView shareRanking;
    @BindView(id= R.id.tv_ranking_info,click = true)
    private TextView rankingInfo;
    @BindView(id = R.id.fl_step_state,click = true)
    private TextView stepStateText;
    @BindView(id = R.id.tv_info_network)
    private TextView networkInfo;
    @BindView(id = R.id.tv_remainder_step_num)
    private TextView remainderStepNum;
    @BindView(id = R.id.tv_hot_step_total)
    private TextView hotStepTotal;
    @BindView(id = R.id.rl_hot)
    private LinearLayout hotLayout;
    private User user;
    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeContainer;
    @BindView(id = R.id.pb_progress,click = true)
    private ImageView progressImage;
    @BindView(id = R.id.lv_month_listview)
    private MyListView monthListView;
    @BindView(id = R.id.iv_blue_icon)
    private ImageView blueIcon;
    @BindView(id = R.id.ll_share_layout)
    private ScrollView shareLayout;
    /**
     * Last day result from the server. The arrows, the info link and band updates all read it, so
     * it has to be set before they run.
     */
    private MoliStepDynamicBean stepDynamicBean;
    private SpannableStringBuilder spannableText;
    /**
     * Day being shown. requestData and onDataReceived compare its first ten characters with
     * todayDate to choose between band and server.
     */
    private String currentDate;
    /**
     * Request object for the day load. Its nowdate is updated together with currentDate before
     * each loadData, or the server would return the old day.
     */
    private BaseUser baseUser;
    private DataHttp dataHttp;
    /**
     * Cleared in onBack and onDestroy. Once it is false, onSuccess and onDataReceived skip their
     * view updates.
     */
    private boolean active = true;
    private boolean hasData = false;
    private ShareDialog shareDialog;
    private ShareModel shareModel;
    private LoadingAnimator loadingAnimator;
    private CustomDialog hintDialog;
    private CustomDialog.DialogBuilder hintDialogBuilder;
    private int exchangeId = 0;//兑换ID
    private PrizePresenter exchangeRequest;
    /**
     * lastDate holds the first ten characters of the date under test and todayDate those of the
     * current time. When the two are equal, the day shown is today.
     */
    private String lastDate = "";
    private String todayDate = "";
    /**
     * Step count as text, set by showStepData. It is parsed back to an int for the task adapter,
     * so it must hold digits only.
     */
    private String stepCount;
    /**
     * Fat text shown on the share card. showStepData replaces it with the computed value or the
     * server value.
     */
    private String fatValue = "0.3";
    /**
     * List index of the task whose reward was last requested, or -1. The HttpRequestFlagMessage
     * result marks that row.
     */
    private int pendingIndex = -1;
    /**
     * Prize row last claimed, or -1. A String success result moves it to state 2, and an activity
     * error puts it back to state 1.
     */
    private int pendingPosition = -1;
    private PlanTaskPresenter planRequest;
    private StepDynamicTaskAdapter taskAdapter;
    private List<MoliStepDynamicBean.DataBean.DatalistBean> dataList;
    private List<MoliStepDynamicBean.ActivityBean.ActivityPrizeBean> prizeList;
    private int monthStep;
    private String monthStepText;
    private DataSyncPresenter calroviaUploader;
    private StepDataPresenter rankingRequest;
    private HotPlanPrizeAdapter prizeAdapter;
    private int pendingRank;
    /**
     * Rank shown on the share card. Each server load overwrites it with the server rank.
     */
    private int rankNum = 12;
    /**
     * Latest band step count for today, parsed in onDataReceived. It is uploaded when the ranking
     * info is tapped and stays 0 until the band reports.
     */
    private int rankValue = 0;
    private int unusedCount = 0;
    @BindView(id= R.id.vcircleshow, click = true)
    private DashedCircularProgress progressCircle;//虚线进度圆圈
    @BindView(id = R.id.lv_sport_task)
    private ListView sportTaskList;
    private int pendingStep;
    private int pendingShare;
    private int todaySteps;
    @BindView(id = R.id.iv_arrow_left,click = true)
    private ImageView arrowLeft;
    @BindView(id = R.id.iv_arrow_right,click = true)
    private ImageView arrowRight;
    @BindView(id=R.id.iv_step_plan_help,click = true)
    private ImageView stepPlanHelp;
    @BindView(id= R.id.tv_history_time)
    private TextView historyTime;
    @BindView(id= R.id.tv_step_time)
    private TextView stepTime;
    @BindView(id= R.id.tv_step_complete)
    private TextView stepComplete;
    @BindView(id= R.id.tv_step_target)
    private TextView stepTarget;
    @BindView(id= R.id.tv_kal_info)
    private TextView kalInfo;
    @BindView(id= R.id.tv_ke_info)
    private TextView keInfo;
    @BindView(id= R.id.tv_step_account)
    private TextView stepAccount;
    @BindView(id= R.id.tv_step_rank)
    private TextView stepRank;
    @BindView(id = R.id.tv_share_time)
    private TextView shareTime;
    @BindView(id= R.id.tv_share_step)
    private TextView shareStep;
    /**
     * Becomes false after the first successful load registers this page with the band forwarder,
     * as described in onSuccess.
     */
    private Boolean firstLoad = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_step_dynamic);
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Marks the page inactive before it finishes, so late network or band callbacks stop
        // updating views.
        active = false;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets up the shared title bar every time the page becomes visible: the history icon, the
        // share icon and the title.
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setVisibility(View.VISIBLE);
        titleText.setText("计步详情");
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the latest launch. The new key_time becomes the
        // day shown and is loaded without the loading animation.
        setIntent(intent);
        currentDate = intent.getStringExtra("key_time");
        baseUser.setNowdate(currentDate);
        loadData(false);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        currentDate = intent.getStringExtra("key_time");
        // todayDate is the first ten characters of the current time, the form that every date
        // comparison on this page uses.
        todayDate = DateUtils.getCurrentTime().substring(0, 10);
        user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        dataHttp = new DataHttp();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        dataHttp.setSport_type(0);
        dataHttp.setCxtime("");
        dataHttp.setDeve_id("android");
        dataHttp.setShare_flag("0");
        // currentDate is replaced here with today's date, so the first load shows today whatever
        // key_time held.
        currentDate = DateUtils.getCurrentTime().substring(0,10);
        baseUser.setNowdate(currentDate);
        shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(this);
        shareDialog.setOnDismissListener(this);
        shareModel = new ShareModel();
        planRequest = new PlanTaskPresenter(aty, this);
        calroviaUploader = new DataSyncPresenter(aty, this);
        rankingRequest = new StepDataPresenter(aty,this);
        // When a band is connected, today's stored pedometer record, if there is one, is sent to
        // the server at start-up. The band's broadcast id is used as the device id.
        if(CalroviaDeviceManager.peekInstance().isConnected()){
            MoliPedometer pedometer = (MoliPedometer) PedometerDataManager.getExistingInstance().queryRecord(0, DateUtils.getCurrentDate());
            if (pedometer != null) {
                DataCalroviaHttp share = new DataCalroviaHttp();
                share.setDeve_id(pedometer.getBroadcastId());
                share.setStep(pedometer.getWalkSteps() + "");
                share.setMeasuretime(pedometer.getDate());
                calroviaUploader.sendCalroviaData(share, 0);
            }
        }
        setupLinkSpan();
        // Fills the share card with the starting values. stepCount is still unset at this point.
        showShareInfo();
        //友盟统计
        MobclickAgent.onEvent(aty, "进入计步详情页次数");
    }

    /**
     * Copies the latest date, step, fat and rank values onto the hidden share layout that
     * onMenu1Click captures. showStepData calls it after every update.
     */
    private void showShareInfo() {
        shareTime.setText(currentDate);
        shareStep.setText(stepCount);
        shareFat.setText(""+fatValue);
        shareRanking.setText(""+rankNum);
    }

    /**
     * Turns the whole text of stepStateText into one clickable SportInfoSpan. LinkMovementMethod
     * is needed, or taps never reach the span.
     */
    private void setupLinkSpan() {
        String infoText = stepStateText.getText().toString().trim();
        SpannableStringBuilder style = new SpannableStringBuilder(infoText);
        stepStateText.setMovementMethod(LinkMovementMethod.getInstance());
        style.setSpan(new SportInfoSpan(), 0, infoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepStateText.setText(style);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The animator drives progressImage while a load runs, and setLoadingState stops it.
        loadingAnimator = new LoadingAnimator(progressImage.getContext(), R.drawable.progress_vehicle_animation,
                progressImage);
        swipeContainer.setOnRefreshListener(this);
        // The band icon is shown only if a band is connected when the page is built. Nothing here
        // updates it later.
        if (CalroviaDeviceManager.peekInstance().isConnected()) {
            blueIcon.setVisibility(View.VISIBLE);
        }
        // The first load always goes to the server (mode 1) with the loading animation.
        requestData(currentDate, true, 1);
    }

    /**
     * 单击事件
     *
     * @param v
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iv_arrow_right:
                //下一天
                if (stepDynamicBean.getNextdate().length() == 0) {
                    ViewInject.toast(aty, "无更多数据");
                } else {
                    currentDate = stepDynamicBean.getNextdate();
                    baseUser.setNowdate(currentDate);
                    loadData(true);
                }
                break;
            case R.id.iv_arrow_left:
                //上一天
                if (stepDynamicBean.getPrvdate().length() == 0) {
                    ViewInject.toast(aty, "无更多数据");
                } else {
                    currentDate = stepDynamicBean.getPrvdate();
                    baseUser.setNowdate(currentDate);
                    loadData(true);
                }
                break;
            // Tapping the loading image re-requests the current day in mode 2. For today this only
            // re-enables band sync.
            case R.id.pb_progress:
                requestData(currentDate, true, 2);
                break;
            case R.id.iv_step_plan_help:
                showActivity(aty,MoliStepPlanHelp.class);
                break;
            case R.id.tv_ranking_info:
                // Uploads rankValue, the last band count, tagged with the band's device id, or
                // with "android" when no band is connected. A null band id skips the upload.
                if (rankingRequest != null) {
                    String deviceId = "android";
                    if(CalroviaDeviceManager.peekInstance().isConnected()){
                        deviceId = CalroviaDeviceManager.peekInstance().getDeviceInfo().getDeviceId();
                    }
                    if(deviceId != null)
                        rankingRequest.uploadSport(rankValue, deviceId,0,null);
                }
                break;
        }
    }

    /**
     * 数据加载
     *
     * @param viaBluetooth 是否显示加载动画
     */
    private void loadData(boolean viaBluetooth) {
        // Each load builds a new presenter, whose result comes back through onSuccess or
        // showErrorInfo.
        if(viaBluetooth){
            showLoadingState();
        }
        // The arrows are disabled so that no second day load starts before this one answers.
        // onSuccess enables them again for a day result.
        arrowLeft.setEnabled(false);
        arrowRight.setEnabled(false);
        CalroviaUserPresenter request = new CalroviaUserPresenter(aty, this);
        request.fetchData(baseUser, 0x1);
    }

    /**
     * Hides the list and the network message, and starts the animation only when it is not already
     * running.
     */
    private void showLoadingState() {
        progressImage.setVisibility(View.VISIBLE);
        networkInfo.setVisibility(View.INVISIBLE);
        swipeContainer.setVisibility(View.GONE);
        if (loadingAnimator != null && !loadingAnimator.isRunning()) {
            if (loadingAnimator != null && !loadingAnimator.isRunning())
                loadingAnimator.start(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
        }
    }

    /**
     * 设置加载动画状态
     *
     * @param success
     */
    private void setLoadingState(boolean success) {
        // On failure the image stays in place of the list, so showErrorInfo can turn it into a
        // retry button. On success the list returns. In both cases the animation is stopped.
        if (progressImage != null && swipeContainer != null) {
            if (!success) {
                progressImage.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.GONE);
            } else {
                progressImage.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
            }
        }
        if (loadingAnimator != null && loadingAnimator.isRunning())
            loadingAnimator.setRunning(false);
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        Intent intent = new Intent(aty, MoliHealthHistoryData.class);
        intent.putExtra("data_type", "1");
        showActivity(aty, intent);
    }

    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
        // Captures the hidden share layout, which showShareInfo keeps current, then dims the
        // window to half alpha and shows the share grid. onDismiss restores full alpha.
        ScrollUtils.captureScrollView(this, (ScrollView) findViewById(R.id.ll_share_layout));
        MoliUtils.setBackgroundAlpha(aty, 0.5f);
        shareDialog.prepareShare(shareModel, 1);
        shareDialog.showGrid(2);
        shareDialog.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 切换分享布局与列表的显示
     */
    private void showShareLayout(boolean show) {
        if (show) {
            shareLayout.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.INVISIBLE);
        } else {
            shareLayout.setVisibility(View.INVISIBLE);
            swipeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prize-exchange dialog with two actions. The positive button asks for a package product, and
     * its MoliPackageBean answer opens the product page in onSuccess. The negative button resends
     * the exchange with "2" only for code 1001. For 1002 it just closes, under the label 我知道了.
     */
    private void showExchangeDialog(final String text, final int code) {
        String closeText = "免费领取";
        if (code == 1002) {
            closeText = "我知道了";
        }
        hintDialogBuilder = new CustomDialog.DialogBuilder(aty);
        hintDialogBuilder.setTitle("提示").setPositiveButton("开通套餐", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                planRequest.loadProducts(2);//开通套餐
                hintDialog.dismiss();
            }
        }).setNegativeButton(closeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (code == 1001) {
                    exchangeRequest.requestData(exchangeId, "2");
                }
                hintDialog.dismiss();
            }
        }).setContentProvider(new CustomDialog.DialogContentProvider() {
            @Override
            public void provideContent(View contentView) {
                LinearLayout layout = (LinearLayout) View.inflate(aty, R.layout.item_change_account_hint, null);
                TextView content = (TextView) layout.findViewById(R.id.message1);
                // Each fixed phrase is coloured gold only when it appears in the message. indexOf
                // gives -1 when the phrase is absent, so a missing phrase stays plain.
                int fromIndex = text.indexOf("沃家健康套餐");
                int spanLength = "沃家健康套餐".length();
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                if (fromIndex != -1 && fromIndex + spanLength != -1 && fromIndex + spanLength > fromIndex) {
                    builder.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold)), fromIndex,
                            fromIndex + spanLength,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                fromIndex = text.indexOf("领取900M流量");
                spanLength = "领取900M流量".length();
                if (fromIndex != -1 && fromIndex + spanLength != -1 && fromIndex + spanLength > fromIndex) {
                    builder.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold)), fromIndex,
                            fromIndex + spanLength,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                content.setText(builder);
                LinearLayout lp = (LinearLayout) contentView;
                lp.addView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // hintDialog is assigned before any button can be tapped, so the listeners above can
        // dismiss it.
        hintDialog = hintDialogBuilder.create();
        hintDialogBuilder.setPositiveTextColor(aty.getResources().getColor(R.color.my_person_gold));
        // Touches outside do not close the dialog, so the user has to pick a button.
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.show();
    }

    /**
     * 显示提示对话框
     *
     * @param text
     */
    private void showHintDialog(final String text) {
        // Single-button message dialog used for prize results and activity errors. It replaces
        // hintDialog, so its button closes the newest dialog.
        hintDialogBuilder = new CustomDialog.DialogBuilder(aty);
        hintDialogBuilder.setTitle("提示").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hintDialog.dismiss();
            }
        }).setContentProvider(new CustomDialog.DialogContentProvider() {
            @Override
            public void provideContent(View contentView) {
                LinearLayout layout = (LinearLayout) View.inflate(aty, R.layout.item_change_account_hint, null);
                TextView content = (TextView) layout.findViewById(R.id.message1);
                content.setText(text);
                LinearLayout lp = (LinearLayout) contentView;
                lp.addView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        hintDialog = hintDialogBuilder.create();
        hintDialogBuilder.setPositiveTextColor(aty.getResources().getColor(R.color.bp_pulse_state_color2));
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.show();
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void onCountError(int type, String code, String error) {
    }

    @Override
    public void onDataLoaded(Object action, int loadType) {
    }

    @Override
    public void onCountChanged(int rank) {
        // Any reported rank change opens the ranking detail page. The rank value itself is not
        // used.
        showActivity(aty, MoliStepRankingDetail.class);
    }

    @Override
    public void showErrorInfo(int code, String error, String siteName) {
        // Errors tagged with the site name 活动 come from prize claims. They show an exchange dialog
        // or a hint dialog and put the pending prize row back to state 1. Every other error is
        // handled as a failed day load.
        if (siteName.equals("活动")) {
            if (code == 1001) {
                showExchangeDialog(error, code);
            } else if (code == 1002) {
                showExchangeDialog(error, code);
            } else {
                showHintDialog(error);
            }
            if (pendingPosition != -1) {
                prizeList.get(pendingPosition).setState(1);
                prizeAdapter.updateData(prizeList, monthStep);
                prizeAdapter.notifyDataSetChanged();
            }
        } else {
            // Leaves the loading image visible, swaps in the no-network picture and makes a tap
            // retry a full server load of the current day.
            setLoadingState(false);
            networkInfo.setText(error);
            networkInfo.setVisibility(View.VISIBLE);
            progressImage.setImageResource(R.mipmap.pic_nonetwork);
            progressImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData(currentDate, true, 1);
                }
            });
        }
    }

    @Override
    public void onSuccess(Object object) {
        // Any success hides the network message and ends the loading state, even when active is
        // already false.
        networkInfo.setVisibility(View.INVISIBLE);
        setLoadingState(true);
        if (active) {
            // Results are told apart by type: a day bean, a String from a prize claim, a package
            // bean from the dialog's positive button, or a flag message from a task reward.
            if (object instanceof MoliStepDynamicBean) {
                stepDynamicBean = (MoliStepDynamicBean) object;
                // A day bean without data only shows a toast. The arrows below are still enabled.
                if (stepDynamicBean.getData() != null) {
                    showStepData(0, stepDynamicBean, false);
                    //设置下一天按钮显示、隐藏
                    if (stepDynamicBean.getNextdate().length() == 0) {
                        arrowRight.setVisibility(View.INVISIBLE);
                    } else {
                        arrowRight.setVisibility(View.VISIBLE);
                    }
                    //设置上一天按钮显示、隐藏
                    if (stepDynamicBean.getPrvdate().length() == 0) {
                        arrowLeft.setVisibility(View.INVISIBLE);
                    } else {
                        arrowLeft.setVisibility(View.VISIBLE);
                    }
                    hasData = true;
                    // The first successful day load registers this activity with the
                    // BandDataForwarder instance, so onDataReceived has stepDynamicBean set by
                    // then. onDestroy resets firstLoad so that a new instance registers again.
                    if (firstLoad) {
                        firstLoad = false;
                        BandDataForwarder.getInstance().setListener(this);
                        BandDataForwarder.getInstance().setSyncEnabled(true);
                    }
                    // The prize section is built from the activity part of the same bean.
                    updatePrizeList();//刷新奖品列表
                } else {//没有数据
                    ViewInject.toast(aty, "无数据");
                }
                arrowLeft.setEnabled(true);
                arrowRight.setEnabled(true);
            } else if (object instanceof String) {
                // A String result reports a prize exchange, and the claimed row moves to state 2.
                showHintDialog((String) object);
                if (pendingPosition != -1) {
                    prizeList.get(pendingPosition).setState(2);
                    prizeAdapter.updateData(prizeList, monthStep);
                    prizeAdapter.notifyDataSetChanged();
                }
            } else if (object instanceof MoliPackageBean) {
                MoliPackageBean packageBean = (MoliPackageBean) object;
                if (packageBean != null) {
                    Intent intent = new Intent(aty, MoliStoreProductDetails.class);
                    intent.putExtra("product_id", packageBean.getProduct_id());
                    showActivity(aty, intent);
                }
            } else if (object instanceof HttpRequestFlagMessage) {
                HttpRequestFlagMessage message = (HttpRequestFlagMessage) object;
                ViewInject.toast(aty, message.getMessage());
                if (pendingIndex != -1) {
                    // The rewarded task row moves to state 2 and the list is redrawn against the
                    // current stepCount. The broadcast then tells the home page to refresh.
                    dataList.get(pendingIndex).setValue3(2);
                    taskAdapter.updateTaskData(dataList, Integer.parseInt(stepCount));
                    taskAdapter.notifyDataSetChanged();
                }
                UserUtils.sendAction(aty, "ACTION_INDEX_SUCCESS", 131088);//刷新首页
            }
        }
    }

    /**
     * Shows the activity block only when the bean has one. The prize adapter is created once and
     * later fed new prizes and the month step count. An empty or null prize list leaves the old
     * rows in place.
     */
    private void updatePrizeList() {
        if (stepDynamicBean.getActivity() != null) {
            hotLayout.setVisibility(View.VISIBLE);
            monthStep = stepDynamicBean.getActivity().getMonthStep();
            monthStepText = "" + monthStep;
            showActivityInfo(monthStepText, stepDynamicBean.getActivity());
            prizeList = stepDynamicBean.getActivity().getActivityPrize();
            if (prizeList != null && prizeList.size() > 0) {
                if (prizeAdapter == null) {
                    prizeAdapter = new HotPlanPrizeAdapter(aty, monthListView, prizeList, monthStep, this);
                    monthListView.setAdapter(prizeAdapter);
                } else {
                    prizeAdapter.updateData(prizeList, monthStep);
                    prizeAdapter.notifyDataSetChanged();
                }
            }
        } else {
            hotLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlansLoaded(List<MoliPlanBean> list, MoliTaskBean task) {
    }

    @Override
    public void onPlanSaved(Object action) {
    }

    @Override
    public void onPlanDeleted(Object action) {
    }

    /**
     * Results from the share SDK only show a toast.
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share API, which needs them to complete a share started
        // from the dialog.
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 兑换奖品
     */
    @Override
    public void onPrizeClaim(int mode, int id) {
        // mode is the prize row position. It is stored with the prize id so the dialog and the
        // result handlers act on the same row and can resend the exchange.
        this.pendingPosition = mode;
        exchangeId = id;
        exchangeRequest = new PrizePresenter(this, aty);
        exchangeRequest.requestData(exchangeId, "1");//执行兑换
    }

    /**
     * 蓝牙同步到今日步数时刷新显示
     */
    @Override
    public void onDataReceived(Object data) {
        // Only String payloads are used, and only when the shown day is today, compared by first
        // ten characters. The string must be a plain integer, or parseInt throws.
        if (aty != null && aty instanceof MoliStepDynamic && data != null && data instanceof String) {
            String steps = (String) data;
            todayDate = DateUtils.getCurrentTime().substring(0, 10);
            lastDate = currentDate.substring(0, 10);
            if (todayDate.equals(lastDate)) {
                rankValue = Integer.parseInt(steps);
                if (active) {
                    // Only the band-driven figures change. Rank, participant count and tasks keep
                    // their server values.
                    showStepData(rankValue, stepDynamicBean, true);
                }
            }
        }
    }

    /**
     * Colours the number between 兑换步数 and 步\n走 in the intro. For example, in "兑换步数1200步\n走" the
     * span covers "1200". If either marker is missing, the intro is shown unstyled.
     */
    private void showActivityInfo(String step, MoliStepDynamicBean.ActivityBean data) {
        String infoText = "";
        if (data.getActivity_intro() != null && data.getActivity_intro().length() > 0) {
            infoText = data.getActivity_intro();
        }
        if (infoText.length() > 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(infoText);
            int keyIndex = infoText.indexOf("兑换步数");
            int fromIndex = keyIndex + "兑换步数".length();
            int toIndex = infoText.indexOf("步\n走");
            if (keyIndex != -1 && toIndex != -1 && toIndex >= fromIndex) {
                style.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold)), fromIndex,
                        toIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), fromIndex, toIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            remainderStepNum.setText(style);
        }

        // The highlighted span starts right after 共步行 in the formatted resource text and is as
        // long as the step digits, for example 5 characters for 12345.
        if (data != null) {
            String hot = String.format(getResources().getString(R.string.step_hot_step_total), data.getStep_day(), data.getStep() + "");
            spannableText = new SpannableStringBuilder(hot);
            int fromIndex2 = hot.indexOf("共步行") + "共步行".length();
            int spanLength2 = (data.getStep() + "").length();
            spannableText.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.step_ranking_num2)),
                    fromIndex2, fromIndex2 + spanLength2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), fromIndex2,
                    fromIndex2 + spanLength2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hotStepTotal.setText(spannableText);
        }
    }

    /**
     * 显示计步执行
     */
    private void showStepData(int stepNum, MoliStepDynamicBean bean, Boolean searchByBluetooth) {
        String uploadtime = bean.getData().getUploadtime();
        // An empty upload time falls back to the current time.
        if (uploadtime.length() <= 0) {
            uploadtime = DateUtils.getCurrentTime();
        }
        historyTime.setText(uploadtime);
        stepTarget.setText("目标10000");
        stepTime.setText("今日");
        // The band path shows stepNum as given. The server path reads am_data, maps an empty value
        // to 0 and keeps todaySteps in step with it.
        if (searchByBluetooth) {//通过蓝牙来更新数据
            stepCount = "" + stepNum;
        } else {//指定更新数据
            stepCount = "" + bean.getData().getAm_data();
            if (stepCount.length() <= 0) {
                todaySteps = 0;
                stepCount = "0";
            } else {
                todaySteps = Integer.parseInt(stepCount);
            }
        }
        String stepTxt = stepCount + "步";
        spannableText = new SpannableStringBuilder(stepTxt);
        int length = stepCount.length();
        spannableText.setSpan(new TextAppearanceSpan(aty, R.style.style_xuetang_state), 0, length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        stepComplete.setText(spannableText);
        // Progress is a percentage of 10000 steps: 6500 steps gives 65. Counts above 10000 give
        // values above 100.
        float p = Float.parseFloat(stepCount);
        float progress = (p / 10000) * 100;
        progressCircle.setValue(progress);
        progressCircle.invalidate();
        progressCircle.setProgressColor(aty.getResources().getColor(R.color.progress_tiwen_bg1));
        String kal = "";
        if (searchByBluetooth) {
            // The band path estimates 0.02 kcal per step, rounded to two decimals, so 6500 steps
            // gives 130.0.
            kal = "" + Math.round(0.02f * stepNum * 100) / 100f;
        } else {
            kal = "" + bean.getData().getKcal();
            if (kal.length() <= 0) {
                kal = "0";
            }
        }
        String kalTxt = "消耗热量" + kal + "千卡";
        spannableText = new SpannableStringBuilder(kalTxt);
        // The span starts two characters after 热量, at the number, and covers its length. In
        // 消耗热量130.0千卡 that is characters 4 to 9.
        int fromIndex = kalTxt.indexOf("热量");
        int spanLength = kal.length();
        spannableText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), fromIndex + 2, fromIndex +
                spanLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)),
                fromIndex + 2, fromIndex +
                        spanLength + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        kalInfo.setText(spannableText);
        if (searchByBluetooth) {
            // Rounded to two decimals: 130.0 kcal gives 16.9 g. parseFloat works here because kal
            // is always numeric on this path.
            fatValue = "" + Math.round(((float) (Float.parseFloat(kal) * 0.13)) * 100) / 100f;//脂肪=热量卡 * 0.13

        } else {
            fatValue = "" + bean.getData().getFat();
            if (fatValue.length() <= 0) {
                fatValue = "0";
            }
        }
        String kalhalorie = "脂肪≈" + fatValue + "克";
        spannableText = new SpannableStringBuilder(kalhalorie);
        fromIndex = kalhalorie.indexOf("肪≈");
        spanLength = fatValue.length();
        spannableText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), fromIndex + 2, fromIndex +
                spanLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)),
                fromIndex + 2, fromIndex +
                        spanLength + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        keInfo.setText(spannableText);
        // Rank, participant count and the task list come only from the server, so band updates
        // leave them unchanged.
        if (!searchByBluetooth) {
            rankNum = bean.getData().getNum();
            String account = "目前共有" + bean.getData().getUsernum() + "用户参加";
            spannableText = new SpannableStringBuilder(account);
            fromIndex = account.indexOf("共有");
            spanLength = ("" + bean.getData().getUsernum()).length();
            spannableText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_account), fromIndex + 2, fromIndex +
                    spanLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)),
                    fromIndex + 2, fromIndex +
                            spanLength + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stepAccount.setText(spannableText);
            kal = "第" + bean.getData().getNum() + "名";
            stepRank.setText(kal);
            showDataList(bean);
        }
        // Keeps the share card matched to the values just displayed.
        showShareInfo();
    }

    /**
     * 显示数据列表
     *
     * @param bean
     */
    private void showDataList(MoliStepDynamicBean bean) {
        // The ListView sits inside a ScrollView, so its height is set by hand. Each item gets one
        // base66dp height, plus 1 dp for each divider between items. For example, 3 items get
        // three item heights plus 2 dp.
        dataList = bean.getData().getDatalist();
        DisplayMetrics p = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = sportTaskList.getLayoutParams();//sportTaskList为ListView
        float itemHeight = getResources().getDimension(R.dimen.base66dp);
        int newHeight = (int) (itemHeight * dataList.size());
        lp.height = newHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dataList.size() - 1, p);
        // Scrolls back to the top after each day load.
        scrollView.smoothScrollTo(0, 0);
        if (taskAdapter == null) {
            // The adapter is built once and then reused, and it receives the current step count as
            // an int.
            taskAdapter = new StepDynamicTaskAdapter(aty, sportTaskList, dataList, Integer.parseInt(stepCount), this);
            sportTaskList.setAdapter(taskAdapter);
        } else {
            taskAdapter.updateTaskData(dataList, Integer.parseInt(stepCount));
            taskAdapter.notifyDataSetChanged();
        }
        // Rows neither react to taps nor show a selector. Reward taps arrive through the
        // OnRewardClickListener passed to the adapter.
        sportTaskList.setEnabled(false);
        sportTaskList.setSelector(android.R.color.transparent);
        sportTaskList.setDivider(getResources().getDrawable(R.color.line_long_one));//设置分割线颜色
        sportTaskList.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics()));//分割线高度
    }

    @Override
    public void onRefresh() {
        // Waits two seconds, then re-requests in mode 2 and stops the spinner. For today this only
        // re-enables band sync. For other days it reloads from the server.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //请求数据
                requestData(currentDate, false, 2);
                swipeContainer.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onDismiss() {
        // Restores the window alpha that onMenu1Click dimmed, once the share dialog closes.
        MoliUtils.setBackgroundAlpha(aty, 1.0f);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and detaches the shared band forwarder so it no longer calls into this page.
        // Clearing active also keeps late network results from touching views.
        active = false;
        firstLoad = true;
        setLoadingState(true);
        BandDataForwarder.getInstance().setSyncEnabled(false);
        BandDataForwarder.getInstance().setListener(null);
    }

    /**
     * 当前日期数据请求
     *
     * @param viaUI 手动更新数据 true、自动更新
     */
    private void requestData(String date, boolean viaUI, int mode) {
        // Mode 1 always loads from the server. Any other mode routes by date. For today it enables
        // Bluetooth sync and waits for onDataReceived without a server request. For other days it
        // turns sync off and loads from the server.
        if (mode == 1) {//服务器请求
            loadData(viaUI);
        } else {//蓝牙请求
            // Without a date, nothing is requested.
            if (date == null || date.equals("")) {
                return;
            }
            lastDate = date.substring(0, 10);
            if (todayDate.equals(lastDate)) {
                // Registers again before enabling sync, so the forwarder reports to this page even
                // if onDestroy of an earlier page cleared it.
                BandDataForwarder.getInstance().setListener(this);
                BandDataForwarder.getInstance().setSyncEnabled(true);
            } else {//通过服务器来获取步数信息
                BandDataForwarder.getInstance().setSyncEnabled(false);
                loadData(viaUI);
            }
        }
    }

    @Override
    public void onRewardClick(int step, int index) {
        // Sends the reward request for the task's step value on the shown day and remembers the
        // row. The HttpRequestFlagMessage result in onSuccess reads pendingIndex.
        TaskSyncPresenter request = new TaskSyncPresenter(this, aty);
        request.requestData(step, currentDate);
        pendingIndex = index;
    }

    /**
     * Link span over the step-state text. It opens the step explanation page with the loaded day's
     * sport_info, and only when that text is non-empty.
     */
    private class SportInfoSpan extends ClickableSpan {
        @Override
        public void onClick(View v) {
            if (stepDynamicBean.getData() != null) {
                if (stepDynamicBean.getData().getSport_info() != null && stepDynamicBean.getData().getSport_info()
                        .length() > 0) {
                    Intent intent = new Intent(aty, MoliDemoPage.class);
                    intent.putExtra("title", "计步说明");
                    intent.putExtra("str_info", stepDynamicBean.getData().getSport_info());
                    showActivity(aty, intent);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Draws the link in the essential colour with an underline, instead of the default
            // link style.
            textPaint.setColor(aty.getResources().getColor(R.color.essential_colour));
            textPaint.setUnderlineText(true);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart("计步详情");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("计步详情");
        MobclickAgent.onPause(this);
    }
}
