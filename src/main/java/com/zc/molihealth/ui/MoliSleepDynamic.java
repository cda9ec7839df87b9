/*
 * Shows one day's sleep record (total sleep, deep, light and awake minutes, bedtime, getup time
 * and a quality rating) and lets the user step to the previous or next day. The starting date
 * comes from the intent. If the device is connected and today's analysis is stored locally, that
 * result is displayed and uploaded. Otherwise the day is fetched from the server. Each fetch goes
 * out through requestSleepData and returns through onSuccess or showErrorInfo, which swap between
 * the progress image and the swipe-refresh content. sleepBean carries the neighbouring dates used
 * by the arrows, and currentData holds the record passed on to the history screen.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliSleepAnalyzeResult;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliSleepDataBean;
import com.zc.molihealth.ui.bean.MoliSleepDynamicBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;

/**
 * 
 * 实时睡眠数据显示
 */
public class MoliSleepDynamic extends TitleBarActivity implements
        SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener, UMShareListener, BaseCallback {
    /**
     * 请求服务器数据类
     */
    private CalroviaUserPresenter presenter;
    /**
     * 请求大数据上传
     */
    private DataSyncPresenter uploader;
    /**
     * 睡眠对象
     */
    private MoliSleepDynamicBean sleepBean;
    /**
     * 睡眠信息
     */
    private SpannableStringBuilder summaryText;
    /**
     * 睡眠信息格式
     */
    private String sleepInfoFormat;
    /**
     * 睡眠请求对象
     */
    private BaseUser requestUser;
    /**
     * 要切换的日期
     */
    private String date;
    /**
     * 分享dialog
     */
    private ShareDialog sharePopup;
    /**
     * 分享模型
     */
    private ShareModel shareModel;
    /**
     * 任务
     */
    private MoliTaskBean task;
    /**
     * 等待视图
     */
    private LoadingAnimator progressAnimator;
    /**
     * 睡眠数据
     */
    private MoliSleepDataBean currentData;

    //左右箭头，切换前一天、后一天的睡眠数据

    @BindView(id = R.id.iv_arrow_left, click = true)
    private ImageView arrowLeft;

    /**
     * Hidden when there is no next date; a click still checks the date and toasts when it is
     * empty.
     */
    @BindView(id = R.id.iv_arrow_right, click = true)
    private ImageView arrowRight;
    /**
     * 睡眠提示
     */
    @BindView(id = R.id.tv_tips_info)
    private TextView tipsInfo;
    /**
     * 睡眠时间
     */
    @BindView(id = R.id.tv_sleep_data)
    private TextView sleepDataText;
    /**
     * 深睡眠时间
     */
    @BindView(id = R.id.tv_sleep_deep)
    private TextView deepText;
    /**
     * 清醒时间
     */
    @BindView(id = R.id.tv_sleep_awake)
    private TextView awakeText;
    /**
     * 浅睡眠时间
     */
    @BindView(id = R.id.tv_sleep_light)
    private TextView lightText;

    /**
     * scrollview
     */
    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;

    /**
     * Wraps the scroll content. Pulling it triggers onRefresh, and it is hidden whenever the
     * progress image is shown.
     */
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeContainer;

    /**
     * 网络视图
     */
    @BindView(id = R.id.pb_progress, click = true)
    private ImageView progressView;

    /**
     * page info
     */
    @BindView(id = R.id.tv_info_network)
    private TextView networkInfo;

    @BindView(id = R.id.iv_blue_icon)
    private ImageView blueIcon;

    @BindView(id = R.id.tv_history_time)
    private TextView historyTime;

    /**
     * Logged-in user read in initData. Its sign and userid go into every sleep request, and it
     * also feeds the health advice built in loadAnalyzeResult.
     */
    private User user;

    /**
     * Quality labels and their colour resources are parallel arrays: the position of a label in
     * sleepStates selects the colour at the same position in sleepColors.
     */
    private String[] sleepStates;
    /**
     * Obtained in initWidget and recycled in onDestroy, so it must not be read after the activity
     * is destroyed.
     */
    private TypedArray sleepColors;

    /**
     * Cleared on back and on destroy, so a sleep response that arrives after the screen closes is
     * dropped in onSuccess instead of touching views.
     */
    private boolean active = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_sleep_dynamic);
    }

    @Override
    protected void onBack() {
        super.onBack();
        active = false;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first menu icon opens history through onMenuClick; the second opens sharing through
        // onMenu1Click.
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);

        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setVisibility(View.VISIBLE);
        titleText.setText("睡眠详情");
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);

        // initWidget reads requestUser and task when it starts the first fetch, so both must be
        // filled in here first.
        requestUser = new BaseUser();
        requestUser.setSign(user.getSign());
        requestUser.setUserid(user.getUserid());
        // The intent's date string is both the day requested from the server and the initial
        // heading shown in historyTime.
        date = getIntent().getStringExtra("key_time");
        task = (MoliTaskBean) getIntent().getExtras().getSerializable("task");

        requestUser.setNowdate(date);
        uploader = new DataSyncPresenter(aty, this);
    }

    /**
     * Converts a locally stored analysis into the same MoliSleepDataBean the server returns,
     * displays it, and uploads the raw stage minutes with bedtime and getup timestamps. Stage
     * values are minute strings, and Integer.parseInt throws on non-numeric text.
     */
    private void loadAnalyzeResult(MoliSleepAnalyzeResult result) {
        String zhiliang = MoliUtils.getHealthAdvice(user,
                result.getSleepTimeStr(), result.getGetupTimeStr());
        final int cha = Integer.parseInt(result.getAwakeSleepTime());
        final int qian = Integer.parseInt(result.getLightSleepTime());
        final int shen = Integer.parseInt(result.getDeepSleepTime());
        // The displayed total is the sum of the three stages. For example, 30 awake + 250 light +
        // 175 deep = 455 minutes, which gives hour 7 and minite 35.
        final int minute = cha + qian + shen;

        final int hour = (int) Math.floor(minute / 60);
        final int minite = minute % 60;

        // Effective sleep comes from the span between bedtime and getup, not from the stage sum,
        // so the two figures can differ. Integer division truncates to tenths: 27,000,000 ms gives
        // 270,000,000 / 3,600,000 = 75, then 7.5 hours.
        int length = (int) DateUtils.getDurationMillis(
                result.getGetupTimeStr(), result.getSleepTimeStr());
        // 毫秒转换为小时，保留一位小数
        double sleep_time = Math.floor(length * 10 / 3600000) / 10;

        currentData = new MoliSleepDataBean();
        currentData.setSleep_cha(result.getAwakeSleepTime());
        currentData.setSleep_qiandu(result.getLightSleepTime());
        currentData.setSleep_deep(result.getDeepSleepTime());
        currentData.setUploadtime(result.getDate());
        currentData.setS_sleeptime(result.getSleepTimeStr());
        currentData.setE_sleeptime(result.getGetupTimeStr());
        currentData.setSleep_zhiliang(zhiliang);
        currentData.setHour(hour + "");
        currentData.setMinite(minite + "");
        currentData.setSleep_time(sleep_time + "");
        currentData.setSleep_youxiao(sleep_time + "");

        // The same bean is later handed to the history screen by onMenuClick.
        bindSleepData(currentData);
        DataCalroviaHttp http = new DataCalroviaHttp();

        http.setDeve_id(result.getDeviceId());

        http.setAwakesleep(cha);
        http.setLightsleep(qian);
        http.setDeepsleep(shen);
        http.setS_sleeptime(DateUtils.toTimestamp(result.getSleepTimeStr()));
        http.setE_sleeptime(DateUtils.toTimestamp(result.getGetupTimeStr()));

        // The uploader was built with this activity as its callback, so its replies reach
        // onSuccess. A reply that is neither a sleep bean nor a request message ends in the
        // generic network toast.
        uploader.sendCalroviaData(http, 2);
        /**
         * 由于是当天数据，所以下一天没有数据
         */
        sleepBean = new MoliSleepDynamicBean();
        // Only a previous date is set, to yesterday. The left arrow therefore fetches yesterday
        // from the server, while the right arrow only toasts that there is no next day.
        String prv = DateUtils.getDateOffset(-1);
        sleepBean.setPrvdate(prv);
        sleepBean.setNextdate("");

        // The device id is stored on requestUser so later server requests for other days carry it.
        // This path runs only after initWidget has found the device connected.
        String dev_id = CalroviaDeviceManager.peekInstance().getDeviceInfo().getDeviceId();

        requestUser.setDeveid(dev_id);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // 睡眠状态
        sleepStates = aty.getResources().getStringArray(R.array.sleepState);
        // The TypedArray is recycled in onDestroy.
        sleepColors = aty.getResources().obtainTypedArray(R.array.sleepColor);

        progressAnimator = new LoadingAnimator(progressView.getContext(),
                R.drawable.progress_vehicle_animation, progressView);

        if (task != null) {
            /**
             * 执行任务提示
             */
            MoliUtils.showTaskToast(aty, task);
        }

        swipeContainer.setOnRefreshListener(this);

        presenter = new CalroviaUserPresenter(aty, this);

        // When the device is connected and a local record for today exists, the server is not
        // queried at start and the arrows are set for today. In every other case the intent's date
        // is fetched with the progress view showing.
        if (CalroviaDeviceManager.peekInstance().isConnected()) {
            blueIcon.setVisibility(View.VISIBLE);
            final String today = DateUtils.getToday();

            ArrayList<MoliSleepAnalyzeResult> sleepResults = (ArrayList<MoliSleepAnalyzeResult>) PedometerDataManager
                    .getExistingInstance().queryRecord(2,
                            today);

            if (sleepResults != null && sleepResults.size() > 0) {
                loadAnalyzeResult(sleepResults.get(0));
                arrowRight.setVisibility(View.INVISIBLE);
                arrowLeft.setVisibility(View.VISIBLE);
            } else {
                requestSleepData(true);
            }
        } else {
            requestSleepData(true);
        }
        // On the local path this overwrites the upload time that bindSleepData wrote just before.
        historyTime.setText(date);

        sharePopup = new ShareDialog(this);
        sharePopup.setOnDismissListener(this);

        shareModel = new ShareModel();
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()) {
            case R.id.iv_arrow_right:
                // An empty next date means none exists. Otherwise that date becomes the request
                // date and a full fetch with the progress view starts.
                if (sleepBean.getNextdate().length() == 0) {
                    ViewInject.toast(aty, "无后一天数据");
                } else {
                    requestUser.setNowdate(sleepBean.getNextdate());
                    requestSleepData(true);
                }
                break;

            case R.id.iv_arrow_left:
                if (sleepBean.getPrvdate().length() == 0) {
                    ViewInject.toast(aty, "无前一天数据");
                } else {
                    requestUser.setNowdate(sleepBean.getPrvdate());
                    requestSleepData(true);
                }
                break;

            // The progress image doubles as the retry button after an error, since showErrorInfo
            // leaves it visible with the no-network picture.
            case R.id.pb_progress:
                requestSleepData(true);
                break;
        }
    }

    /**
     * 请求睡眠信息
     */
    private void requestSleepData(boolean info) {
        // Pull-to-refresh passes false because its own spinner is already showing.
        if (info) {
            showProgress();
        }
        // Both arrows stay disabled until a sleep response re-enables them, so two day
        // switches cannot overlap.
        presenter.fetchData(requestUser, 6);
        arrowLeft.setEnabled(false);
        arrowRight.setEnabled(false);
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // 跳转到历史睡眠详情界面
        if (CalroviaDeviceManager.peekInstance().isConnected()) {
            Intent intent = new Intent(aty, MoliSleepHistory.class);
            if (currentData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("sleepObject", currentData);
                intent.putExtras(bundle);
            }
            showActivity(aty, intent);
        } else {
            Intent intent = new Intent(aty, MoliHealthHistoryData.class);
            intent.putExtra("data_type", "6");
            showActivity(aty, intent);
        }
    }

    /**
     * 分享
     */
    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
        ScrollUtils.bindScrollView(this, (ScrollView) findViewById(R.id.scrollview));
        // Dims the window to half opacity behind the share dialog; onDismiss restores full opacity
        // when the dialog closes.
        MoliUtils.setWindowAlpha(aty, 0.5f);
        sharePopup.prepareShare(shareModel, 1);
        sharePopup.setShareListener(this);
        sharePopup.showGrid(2);
        sharePopup.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Empty; visibility of the progress view is handled by showProgress and showContent instead.
     */
    @Override
    public void showProcess(boolean show) {
    }

    @Override
    public void showErrorInfo(int code, String result, String error) {
        // On error the progress image stays visible with the no-network picture and the message
        // text, and the animation is stopped. The arrows remain disabled as requestSleepData left
        // them.
        showContent(false);
        networkInfo.setText(result);
        networkInfo.setVisibility(View.VISIBLE);
        progressView.setImageResource(R.mipmap.pic_nonetwork);

    }

    @Override
    public void onSuccess(Object obj) {
        // Only sleep responses are checked against active; message replies still toast.
        if (obj instanceof MoliSleepDynamicBean) {
            if (!active) {
                return;
            }
            showContent(true);
            sleepBean = (MoliSleepDynamicBean) obj;
            if (sleepBean.getData() != null) {
                currentData = sleepBean.getData();

                // Server records may lack hour and minite, so fillTimeFields derives them before
                // binding.
                fillTimeFields();

                bindSleepData(currentData);

                // Arrow visibility follows the neighbouring dates of the day just returned.
                if (sleepBean.getNextdate().length() == 0) {
                    arrowRight.setVisibility(View.INVISIBLE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }

                if (sleepBean.getPrvdate().length() == 0) {
                    arrowLeft.setVisibility(View.INVISIBLE);
                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                }
            } else {
                // With no data, the previous record stays on screen, but sleepBean has already
                // been replaced, so arrow clicks use the new day's neighbouring dates.
                ViewInject.toast(aty, "无数据");
            }
            // Arrows are re-enabled for any sleep response, with or without data. An error
            // leaves them disabled until a later request succeeds.
            arrowLeft.setEnabled(true);
            arrowRight.setEnabled(true);
        } else if (obj instanceof HttpRequestMessage) {
            HttpRequestMessage bean = (HttpRequestMessage) obj;
            ViewInject.toast(aty, bean.getMessage());
        } else {
            ViewInject.toast(aty, "网络访问错误");
        }
    }

    /**
     * 展示进度视图
     */
    private void showProgress() {
        // Hides the content and starts the loading animation unless it is already running;
        // showContent stops it again.
        progressView.setVisibility(View.VISIBLE);
        swipeContainer.setVisibility(View.GONE);
        if (progressAnimator != null && !progressAnimator.isAnimating()) {
            if (progressAnimator != null && !progressAnimator.isAnimating()) {
                progressAnimator.startAnimation(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, null);

            }
        }
    }

    /**
     * 显示视图
     *
     * @param show
     */
    private void showContent(boolean show) {
        // Visibility changes only when both views are bound. The animation is stopped either way,
        // which is why onDestroy can call this to halt it.
        if (progressView != null && swipeContainer != null) {

            if (!show) {
                swipeContainer.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
            }
        }
        if (progressAnimator != null && progressAnimator.isAnimating()) {
            progressAnimator.setAnimating(false);
        }
    }

    /**
     * 填充睡眠数据
     *
     * @param bean
     */
    private void bindSleepData(MoliSleepDataBean bean) {

        // A missing or empty hour or minite is shown as 0.
        String hour = "0";
        String minite = "0";
        if (bean.getHour() != null && bean.getHour().length() > 0) {
            hour = bean.getHour();
        }
        if (bean.getMinite() != null && bean.getMinite().length() > 0) {
            minite = bean.getMinite();
        }

        /**
         * 填充睡眠数据
         */
        String sleepText = hour + "小时" + minite + "分钟";
        summaryText = new SpannableStringBuilder(sleepText);
        // Example: for "7小时30分钟" the hour span covers [0,1), the "7". "时" sits at index 2, so the
        // minute span covers [3,5), the "30".
        summaryText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), 0, 0 + hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int index = sleepText.indexOf("时");
        summaryText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), index + 1, index + 1 + minite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sleepDataText.setText(summaryText);

        /**
         * 填充睡眠提示信息
         */
        String quality = bean.getSleep_zhiliang();

        // The format takes bedtime, getup time, effective hours and quality. The colouring below
        // expects the effective hours to be followed by "h" and the quality to follow "您的睡眠".
        sleepInfoFormat = getResources().getString(R.string.str_sleepinfo);
        String info = String.format(sleepInfoFormat, bean.getS_sleeptime(),
                bean.getE_sleeptime(), bean.getSleep_youxiao(), quality);

        // 设置睡眠质量
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(info);

        // 调整时间字体和颜色
        int indexTime = info.indexOf(bean.getSleep_youxiao() + "h");
        // The length includes one extra character so the trailing "h" is coloured with the number.
        int lengthTime = bean.getSleep_youxiao().length() + 1;

        // An unknown quality label falls back to the first colour. getResourceId returns 1 when
        // the entry is not a resource.
        int index_state = indexOfState(sleepStates, quality);

        setSpanColor(sleepColors.getResourceId(index_state, 1), spanBuilder,
                indexTime, indexTime + lengthTime, aty);
        // 睡眠质量
        indexTime = info.indexOf("您的睡眠" + quality) + 4;
        lengthTime = quality.length();
        setSpanColor(sleepColors.getResourceId(index_state, 1), spanBuilder,
                indexTime, indexTime + lengthTime, aty);

        tipsInfo.setText(spanBuilder);

        // 深睡眠
        if (bean.getSleep_deep() != null
                && bean.getSleep_deep().length() > 0) {
            // Stage strings are minutes; for example, 95 gives "1 小时 35 分钟". Integer division
            // already truncates, so the floor changes nothing. A null or empty value leaves the
            // previous text on the view.
            int min = Integer.parseInt(bean.getSleep_deep());
            int hour_deep = (int) Math.floor(min / 60);
            int min_deep = min % 60;
            String deep = hour_deep + " 小时 " + min_deep + " 分钟";
            deepText.setText(deep);
        }
        // 清醒
        if (bean.getSleep_cha() != null
                && bean.getSleep_cha().length() > 0) {
            int min = Integer.parseInt(bean.getSleep_cha());
            int hour_cha = (int) Math.floor(min / 60);
            int min_cha = min % 60;
            String cha = hour_cha + " 小时 " + min_cha + " 分钟";
            awakeText.setText(cha);
        }
        // 浅睡眠
        if (bean.getSleep_qiandu() != null
                && bean.getSleep_qiandu().length() > 0) {
            int min = Integer.parseInt(bean.getSleep_qiandu());
            int hour_qian = (int) Math.floor(min / 60);
            int min_qian = min % 60;
            String qian = hour_qian + " 小时 " + min_qian + " 分钟";
            lightText.setText(qian);
        }

        // The heading shows the record's upload time, replacing the date taken from the intent.
        historyTime.setText(bean.getUploadtime());
    }

    /**
     * 类型汉字转数字
     *
     * @param states
     * @param temp   请求到的睡眠情况
     * @return
     */
    private int indexOfState(String[] states, String temp) {
        // Linear search where the first match wins. No match returns 0, the same as a match at the
        // first position.
        boolean flag = false;
        int index = 0;

        for (int i = 0; i < states.length; i++) {
            if (temp.equals(states[i])) {
                flag = true;
                index = i;
                break;
            }
        }
        if (flag) {
            return index;
        } else {
            return 0;
        }
    }

    public void setSpanColor(int colorProfile,
                             SpannableStringBuilder spanBuilder, int whereToStart, int whereToEnd, Context context) {

        // Colour and text style cover the same range from whereToStart up to whereToEnd;
        // colorProfile is a colour resource id.
        spanBuilder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(colorProfile)),
                whereToStart,
                whereToEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spanBuilder.setSpan(new TextAppearanceSpan(context, R.style.style_str_info),
                whereToStart,
                whereToEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onRefresh() {
        // After two seconds, refetches without the progress view and stops the spinner straight
        // away, before the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSleepData(false);
                swipeContainer.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.5 dimming applied in onMenu1Click.
        MoliUtils.setWindowAlpha(aty, 1f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running loading animation, makes late sleep responses be ignored, and releases
        // the colour array obtained in initWidget.
        showContent(true);
        active = false;
        sleepColors.recycle();
    }

    /**
     * 成功回调
     */
    @Override
    public void onResult(SHARE_MEDIA media) {
    }

    /**
     * Share outcomes are not acted on; onResult and onCancel are empty as well.
     */
    @Override
    public void onError(SHARE_MEDIA media, Throwable throwable) {
    }

    @Override
    public void onCancel(SHARE_MEDIA media) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can complete share flows and report
        // them through the listener methods above.
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 填充时间字段
     */
    private void fillTimeFields() {
        // Runs only when both hour and minite are null, and then sleep_time holds total minutes:
        // 455 gives hour 7 and minite 35. sleep_youxiao receives hours with one decimal, while
        // sleep_time keeps its minutes.
        if (currentData.getHour() == null && currentData.getMinite() == null) {
            int minute = Integer.parseInt(currentData.getSleep_time());
            final int hour = (int) Math.floor(minute / 60);
            final int minite = minute % 60;
            // Hours with one decimal. For example, 455 gives 4550 / 60 = 75, then 75 / 10 = 7.5,
            // the same one-decimal value built in loadAnalyzeResult.
            double sleep_time = Math.floor(minute * 10 / 60) / 10;
            currentData.setHour(hour + "");
            currentData.setMinite(minite + "");
            currentData.setSleep_youxiao(sleep_time + "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page name as onResume so the analytics SDK can pair the start and end of
        // the page view.
        MobclickAgent.onPageEnd("睡眠详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("睡眠详情");
        MobclickAgent.onResume(this);
    }
}
