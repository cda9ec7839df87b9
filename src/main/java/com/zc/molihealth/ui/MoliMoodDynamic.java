/*
 * Shows one day's mood record for the signed-in user and lets the user step to the previous or
 * next recorded day, pull to refresh, open the history screen, or share a capture of the page.
 * Every load goes through requestMood, which asks CalroviaUserPresenter for action 8 using the
 * date in requestUser and disables both arrows. onSuccess or showErrorInfo then swaps the progress
 * view for the content or for an error; on success the record is bound and navigation is enabled
 * again. The date in requestUser is the shared state: it comes from the key_time extra, from
 * onNewIntent, or from the previous or next date of the last loaded record. dataEnabled stops late
 * replies from being bound once the screen is closing.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliMoodDynamicBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

public class MoliMoodDynamic extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener, UMShareListener, BaseCallback {

    private CalroviaUserPresenter moodPresenter;
    private BaseUser requestUser;
    private LoadingAnimator loadingAnimator;
    /**
     * This is cleared in onBack and onDestroy, so a response that arrives while the screen is closing is ignored
     * in onSuccess.
     */
    private boolean dataEnabled = true;
    private String keyTime;
    private MoliTaskBean task;
    private ShareDialog shareDialog;
    private ShareModel shareModel;


    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Resource arrays indexed by the value from findMoodIndex. They are recycled in onDestroy, so
     * they must not be read after that.
     */
    private TypedArray moodIcons, moodColors;
    private String[] moodStates;
    @BindView(click = true, id = R.id.iv_arrow_left)
    private ImageView leftArrow;
    @BindView(click = true, id = R.id.iv_arrow_right)
    private ImageView rightArrow;
    @BindView(id = R.id.iv_mood_icon)
    private ImageView moodIcon;
    @BindView(id = R.id.tv_history_time)
    private TextView historyTime;
    @BindView(id = R.id.tv_mood_state)
    private TextView moodState;
    @BindView(id = R.id.tv_tips_info)
    private TextView tipsInfo;
    @BindView(id = R.id.tv_tips_news)
    private TextView tipsNews;
    @BindView(id = R.id.tv_happy_num)
    private TextView happyNum;
    @BindView(id = R.id.tv_sad_num)
    private TextView sadNum;
    /**
     * This view is clickable, so while it shows the loading or no-network picture, a tap retries
     * the request.
     */
    @BindView(click = true, id = R.id.pb_progress)
    private ImageView progressView;
    @BindView(id = R.id.tv_info_network)
    private TextView infoNetwork;
    private User user;
    private String infoTemplate;
    /**
     * The last reply that carried a record. The arrow handlers read its dates, and they rely on
     * the arrows staying disabled until this field is set.
     */
    private MoliMoodDynamicBean moodBean;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_mood_dynamic);
    }

    @Override
    protected void onBack() {
        super.onBack();
        dataEnabled = false;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setVisibility(View.VISIBLE);
        titleText.setText("心情详情");
        titleBar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        //跳转历史记录
        Intent intent = new Intent(aty, MoliHealthHistoryData.class);
        // The history screen is opened with data type "8", the same number this screen passes to
        // its own fetch.
        intent.putExtra("data_type", String.valueOf(8));
        showActivity(aty, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new key_time replaces the date in requestUser, which initData must already have
        // created. The reload runs without the full-screen loading view.
        keyTime = intent.getStringExtra("key_time");
        requestUser.setNowdate(keyTime);
        requestMood(false);
    }

    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
        // The page is passed to ScrollUtils.captureScrollView before the dialog opens. The window
        // stays dimmed to half alpha until onDismiss restores it.
        ScrollUtils.captureScrollView(this, (ScrollView) findViewById(R.id.scrollview));
        MoliUtils.setWindowAlpha(aty, 0.5f);
        shareDialog.prepareShare(shareModel, 1);
        shareDialog.showGrid(2);
        shareDialog.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void initData() {
        super.initData();
        // UserUtils.getUser must return a user here. Its sign and userid are copied into
        // requestUser, which carries them on every later fetch.
        user = UserUtils.getUser(aty);
        requestUser = new BaseUser();
        requestUser.setSign(user.getSign());
        requestUser.setUserid(user.getUserid());
        keyTime = getIntent().getStringExtra("key_time");
        // getExtras() is dereferenced directly, so the activity needs extras even when no task is
        // passed; a missing task only skips the toast in initWidget.
        task = (MoliTaskBean) getIntent().getExtras().getSerializable("task");
        requestUser.setNowdate(keyTime);
        moodStates = aty.getResources().getStringArray(R.array.moodState);
        moodIcons = aty.getResources().obtainTypedArray(R.array.detailsMoodIcon);
        moodColors = aty.getResources().obtainTypedArray(R.array.moodColor);
        shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(this);
        shareDialog.setOnDismissListener(this);
        shareModel = new ShareModel();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadingAnimator = new LoadingAnimator(progressView.getContext(), R.drawable.progress_vehicle_animation, progressView);
        if (task != null) {
            MoliUtils.showTaskToast(aty, task);
        }
        // The first load starts here and shows the loading animation in place of the content.
        requestMood(true);
        refreshLayout.setOnRefreshListener(this);
    }

    private void requestMood(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading();
        }
        moodPresenter = new CalroviaUserPresenter(aty, this);
        moodPresenter.fetchData(requestUser, 8);
        // Both arrows stay disabled until a reply arrives, so a second tap cannot start another
        // date change. showErrorInfo does not enable them again, which leaves the tap on the
        // progress view as the only retry.
        leftArrow.setEnabled(false);
        rightArrow.setEnabled(false);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                // An empty previous date means there is no earlier record. Otherwise the date
                // moves to it and a request with the loading view starts. moodBean is set by now,
                // because the arrows are only enabled after a record has been stored.
                if (moodBean.getPrvdate().length() == 0) {
                    ViewInject.toast(aty, "无前一天数据");
                } else {
                    requestUser.setNowdate(moodBean.getPrvdate());
                    requestMood(true);
                }
                break;
            case R.id.iv_arrow_right:
                if (moodBean.getNextdate().length() == 0) {
                    ViewInject.toast(aty, "无后一天数据");
                } else {
                    requestUser.setNowdate(moodBean.getNextdate());
                    requestMood(true);
                }

                break;
            case R.id.pb_progress:
                requestMood(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProcess(boolean process) {
    }

    @Override
    public void showErrorInfo(int errorCode, String job, String errorInfo) {
        showContent(false);
        infoNetwork.setText(job);
        infoNetwork.setVisibility(View.VISIBLE);
        progressView.setImageResource(R.mipmap.pic_nonetwork);

    }

    @Override
    public void onSuccess(Object data) {
        // Replies of any other type are dropped, and so is any reply that arrives after
        // dataEnabled has been cleared.
        if (data instanceof MoliMoodDynamicBean && dataEnabled) {
            MoliMoodDynamicBean bean = (MoliMoodDynamicBean) data;
            // A reply without a record keeps the previous record on screen. It enables the arrows
            // again only if a record was loaded before.
            if (bean.getData() == null || bean.getData() == null) {
                ViewInject.toast(aty, "无数据");
                showContent(true);
                if (moodBean != null) {
                    leftArrow.setEnabled(true);
                    rightArrow.setEnabled(true);
                }
            } else {
                moodBean = bean;
                showContent(true);
                bindMood(moodBean);
                // An arrow is made INVISIBLE, which keeps its space in the layout, when the
                // matching date is empty.
                if (moodBean.getNextdate().length() == 0) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if (moodBean.getPrvdate().length() == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            }
        }
    }

    private void bindMood(final MoliMoodDynamicBean dynamicBean) {
        historyTime.setText(dynamicBean.getData().getUploadtime());
        // Finds the position of the mood text in the moodState array; the same index picks both
        // the icon and the colour. A mood that is not in the array falls back to index 0.
        int state = findMoodIndex(moodStates, dynamicBean.getData().getMood());
        // getResourceId returns the default 1 when the entry at that index holds no resource.
        moodIcon.setImageResource(moodIcons.getResourceId(state, 1));
        moodState.setText(dynamicBean.getData().getMood());
        infoTemplate = getResources().getString(R.string.str_moodinfo);
        // The str_moodinfo template takes the upload time and then the mood. The plain text is set
        // first and then replaced by the coloured version further down.
        String str = String.format(infoTemplate, dynamicBean.getData().getUploadtime(), dynamicBean.getData().getMood());
        tipsInfo.setText(str);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        int timeLength = dynamicBean.getData().getUploadtime().length();
        // The time is coloured from index 2 to 2 plus its length, so the template must place the
        // time right after two leading characters. For a time "08:30" the span covers characters 2
        // to 7.
        setColorSpan(moodColors.getResourceId(state, 1), builder, 0 + 2, timeLength + 0 + 2, aty);
        int markerIndex = str.indexOf("状态为");
        int moodLength = dynamicBean.getData().getMood().length();
        // The mood is coloured from just after the three-character marker 状态为. If the marker sits
        // at index 12 and the mood is two characters long, the span covers 15 to 17.
        setColorSpan(moodColors.getResourceId(state, 1), builder, markerIndex + 3, markerIndex + moodLength + 3, aty);
        tipsInfo.setText(builder);
        tipsNews.setText(dynamicBean.getData().getContent());
        sadNum.setText(dynamicBean.getData().getSad());
        happyNum.setText(dynamicBean.getData().getHappy());
    }

    /**
     * 改变文本字体颜色
     *
     * @param color
     * @param builder
     * @param start
     * @param end
     * @param context
     */
    public void setColorSpan(int color, SpannableStringBuilder builder, int start, int end, Context context) {
        // color is a colour resource id and is resolved here. The colour span is
        // EXCLUSIVE_INCLUSIVE, so text inserted at its end takes the colour, while the style span
        // does not grow.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_str_info), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Returns the first index whose entry equals mood, or 0 when no entry matches. A null mood
     * throws on equals.
     */
    private int findMoodIndex(String[] moodStates, String mood) {
        boolean complet = false;
        int index = 0;
        for (int i = 0; i < moodStates.length; i++) {
            if (mood.equals(moodStates[i])) {
                complet = true;
                index = i;
                break;
            }
        }
        return complet ? index : 0;
    }


    @Override
    public void onRefresh() {

        // The reload is delayed 2000 ms. The refresh spinner is cleared as soon as the request is
        // sent, not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMood(false);
                refreshLayout.setRefreshing(false);
            }
        }, 2000);

    }

    @Override
    public void onDismiss() {
        MoliUtils.setWindowAlpha(aty, 1f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the content view and stops the animator before the typed arrays are released.
        showContent(true);
        dataEnabled = false;
        moodIcons.recycle();
        moodColors.recycle();
    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        // The animator is started only when it exists and is not already running, so repeated
        // loads do not restart it.
        if (loadingAnimator != null && !loadingAnimator.isRunning()) {
            if (loadingAnimator != null && !loadingAnimator.isRunning()) {
                loadingAnimator.start(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
            }
        }
    }

    /**
     * true shows the content and false shows the progress view. In either case a running animator
     * is stopped.
     */
    private void showContent(boolean flag) {
        if (progressView != null && refreshLayout != null) {
            if (!flag) {
                refreshLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.stop(false);
        }
    }

    /**
     * 分享成功的回调
     *
     * @param platform 平台类型
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {

    }

    /**
     * 分享失败的回调
     *
     * @param platform 平台类型
     * @param t        错误原因
     */
    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {

    }

    /**
     * 分享取消的回调
     *
     * @param platform 平台类型
     */
    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands each activity result to UMShareAPI, which the Umeng share flow started from the
        // dialog relies on.
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // This page name must match the one passed to onPageStart in onResume, so that Umeng can
        // pair the start and end of the page session.
        MobclickAgent.onPageEnd("心情详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("心情详情");
        MobclickAgent.onResume(this);
    }
}
