/*
 * Shows one day's body temperature reading for the logged-in user and lets the user step to the
 * previous or next day that has data. initData builds a BaseUser request from the stored login and
 * the "key_time" extra. loadData passes that request to CalroviaUserPresenter with type 7, and the
 * presenter answers through the BaseCallback methods showProcess, showErrorInfo and onSuccess.
 * onSuccess keeps the returned bean, whose prvdate and nextdate drive the arrows. bindData matches
 * the reading's status against a list of state names and uses the position of the match to pick
 * the icon and colour from two parallel resource arrays.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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

import com.github.glomadrian.dashedcircularprogress.DashedLineProgress;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliTiwenDynamicBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * 体温详情展示
 */
public class MoliTiWenDynamic extends TitleBarActivity
        implements SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener, UMShareListener,BaseCallback{

    @BindView(id = R.id.tv_tips_info)
    private TextView tipsText;
    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;
    /**
     * Clickable, so a tap reloads with the spinner; after showErrorInfo swaps in the no-network
     * picture, tapping it is how the user retries.
     */
    @BindView(click = true, id = R.id.pb_progress)
    private ImageView progressView;
    private LoadingAnimator loadingAnimator;
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeRefresh;
    @BindView(id = R.id.tv_tiwen_data)
    private TextView tiwenText;
    /**
     * Gauge whose range is fixed to 35..42 in bindData.
     */
    @BindView(id = R.id.lv_scale)
    private DashedLineProgress scaleProgress;
    @BindView(click = true, id = R.id.iv_arrow_right)
    private ImageView arrowRight;
    @BindView(click = true, id = R.id.iv_arrow_left)
    private ImageView arrowLeft;
    @BindView(id = R.id.iv_tiwen_icon)
    private ImageView tiwenIcon;
    @BindView(id = R.id.tv_history_time)
    private TextView historyText;
    @BindView(id = R.id.tv_info_network)
    private TextView networkText;

    /**
     * Status labels from R.array.tiWenState; the position of a match selects the same position in
     * detailArray and colorArray, so the three resource arrays must stay in the same order.
     */
    private String[] stateNames;
    /**
     * Both TypedArrays are held for the activity's life and recycled in onDestroy; bindData
     * obtains colorArray again if it is null.
     */
    private TypedArray detailArray;
    private TypedArray colorArray;
    /**
     * Only seeds baseUser; stepping with the arrows changes baseUser's date directly and leaves
     * this field unchanged.
     */
    private String nowDate;
    private User loginUser;
    /**
     * Last response that carried data; stays null until the first such response, and a later
     * response without data keeps the earlier one here.
     */
    private MoliTiwenDynamicBean dynamicBean;
    private String infoFormat;
    /**
     * Cleared by onBack and onDestroy; onSuccess ignores results that arrive after that.
     */
    private boolean isActive = true;
    /**
     * One request object reused by every fetch; its nowdate is the day the next loadData asks for.
     */
    private BaseUser baseUser;
    private MoliTaskBean taskBean;

    private ShareModel shareModel;
    private ShareDialog shareDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_tiwen_dynamic);
    }

    @Override
    protected void onBack() {
        super.onBack();
        isActive = false;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setVisibility(View.VISIBLE);
        titleText.setText("体温详情");
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * When the activity receives a new intent, its "key_time" becomes the requested day and data
     * reloads without the full-screen spinner; baseUser must already exist from initData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        nowDate = intent.getStringExtra("key_time");
        baseUser.setNowdate(nowDate);
        loadData(false);
    }

    /**
     * The starting intent must carry extras; the "task" entry may be absent, which leaves taskBean
     * null and skips the task toast in initWidget.
     */
    @Override
    public void initData() {
        super.initData();
        loginUser = UserUtils.getLoginUser(aty);
        baseUser=new BaseUser();
        baseUser.setSign(loginUser.getSign());
        baseUser.setUserid(loginUser.getUserid());
        nowDate = getIntent().getStringExtra("key_time");
        taskBean=(MoliTaskBean) getIntent().getExtras().getSerializable("task");
        baseUser.setNowdate(nowDate);
        stateNames = aty.getResources().getStringArray(R.array.tiWenState);
        colorArray = aty.getResources().obtainTypedArray(R.array.tiWenColor);
        detailArray = aty.getResources().obtainTypedArray(R.array.tiWenDetail);

        shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(this);
        shareDialog.setOnDismissListener(this);
        shareModel = new ShareModel();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadingAnimator = new LoadingAnimator(progressView.getContext(), R.drawable.progress_vehicle_animation, progressView);
        if (taskBean!=null){
            MoliUtils.showTaskToast(aty,taskBean);
        }
        // loadData reads baseUser, so initData must have run before this call.
        loadData(true);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * pro chooses whether the full-screen loading animation is shown; pull-to-refresh and
     * onNewIntent pass false. Each call creates a new presenter.
     */
    private void loadData(boolean pro) {
        if (pro) {
            showLoading();
        }
        new CalroviaUserPresenter(aty,this).fetchData(baseUser, 7);
        // The arrows stay disabled while a request is pending, so a second day cannot be requested
        // before this one returns. onSuccess re-enables them once a day with data has been shown.
        arrowLeft.setEnabled(false);
        arrowRight.setEnabled(false);
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.5 dimming applied in onMenu1Click when the share dialog closes.
        MoliUtils.setWindowAlpha(aty, 1f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true stops the loading animation if it is still running.
        setLoadingState(true);
        isActive = false;
        detailArray.recycle();
        if (colorArray != null)
            colorArray.recycle();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // The arrows move to the prvdate or nextdate of the last bean shown; an empty date means
        // there is no neighbouring day, so a toast shows and nothing is fetched.
        switch (v.getId()) {
            case R.id.pb_progress:
                loadData(true);
                break;
            case R.id.iv_arrow_left:
                if (dynamicBean.getPrvdate().length() == 0) {
                    ViewInject.toast(aty, "无前一天数据");
                    return;
                } else {
                    baseUser.setNowdate(dynamicBean.getPrvdate());
                    loadData(true);
                }
                break;
            case R.id.iv_arrow_right:
                if (dynamicBean.getNextdate().length() == 0) {
                    ViewInject.toast(aty, "无后一天数据");
                    return;
                } else {
                    baseUser.setNowdate(dynamicBean.getNextdate());
                    loadData(true);
                }
                break;
        }
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // Asks the history screen for data type "7", the same type code that loadData fetches.
        Intent intent = new Intent(aty, MoliHealthHistoryData.class);
        intent.putExtra("data_type", "7");
        showActivity(aty, intent);
    }

    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // The scroll view is captured before the dialog opens, so the content under the dim is
        // what gets captured.
        ScrollUtils.captureScrollView(this, scrollView);

        // Dims the window while the dialog is up; onDismiss restores full alpha.
        MoliUtils.setWindowAlpha(aty, 0.5f);
        shareDialog.prepareShare(shareModel, 1);
        shareDialog.showGrid(2);
        shareDialog.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void showProcess(boolean b) {
        // The flag is ignored; every call shows the loading state.
        showLoading();
    }

    @Override
    public void showErrorInfo(int errorId, String errorTitle, String errorMessage) {
        // Hides the content and shows the progress view with a no-network picture; setLoadingState
        // also stops the animation so the picture stays still.
        setLoadingState(false);
        networkText.setText(errorTitle);
        networkText.setVisibility(View.VISIBLE);
        progressView.setImageResource(R.mipmap.pic_nonetwork);
    }

    @Override
    public void onSuccess(Object object) {
        // Only responses of the temperature bean type are handled; any other object is ignored.
        if (object instanceof MoliTiwenDynamicBean){
            if (isActive){
                setLoadingState(true);
                MoliTiwenDynamicBean bean = (MoliTiwenDynamicBean) object;
                if (bean.getData()!=null) {
                    dynamicBean = bean;
                    bindData(dynamicBean);
                    // INVISIBLE keeps the arrow's layout space, so the reading does not shift; for
                    // example an empty nextdate hides only the right arrow.
                    if (dynamicBean.getNextdate().length() == 0) {
                        arrowRight.setVisibility(View.INVISIBLE);
                    } else {
                        arrowRight.setVisibility(View.VISIBLE);
                    }
                    if (dynamicBean.getPrvdate().length() == 0) {
                        arrowLeft.setVisibility(View.INVISIBLE);
                    } else {
                        arrowLeft.setVisibility(View.VISIBLE);
                    }
                    arrowLeft.setEnabled(true);
                    arrowRight.setEnabled(true);
                }else{
                    ViewInject.toast(aty, "无数据");
                    // With no data, the arrows are re-enabled only when an earlier day is still on
                    // screen; on a first load without data they stay disabled.
                    if (dynamicBean != null) {
                        arrowLeft.setEnabled(true);
                        arrowRight.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * 正在加载中
     */
    private void showLoading() {
        // Starts the animator only when it is not already running, so repeated calls do not
        // restart it.
        progressView.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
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
     * 设置加载状态
     */
    private void setLoadingState(boolean isShowContent) {
        // true shows the content and false shows the progress view; either way a running animation
        // is stopped.
        if (progressView != null && swipeRefresh != null) {
            if (!isShowContent) {
                swipeRefresh.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
            }
        }
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.stop(false);
        }
    }


    /**
     * Fills the screen from one reading: icon, tip text, large temperature text and the gauge, all
     * coloured by the index of the reading's status.
     */
    private void bindData(MoliTiwenDynamicBean tiwenDynamicBean) {
        historyText.setText(tiwenDynamicBean.getData().getUploadtime());
        int isSelect = findStateIndex(stateNames, tiwenDynamicBean.getData().getStatus());
        // The index from findStateIndex picks the icon; 1 is the default returned when that
        // position holds no resource.
        tiwenIcon.setImageResource(detailArray.getResourceId(isSelect, 1));
        infoFormat = getResources().getString(R.string.str_TiWeninfo);
        String str = String.format(infoFormat, tiwenDynamicBean.getData().getUploadtime(), tiwenDynamicBean.getData().getTemperature(), tiwenDynamicBean.getData().getStatus());
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        // The format string must render the temperature directly followed by "°c"; the span then
        // covers only the digits, e.g. "36.5" gives s0Len 4.
        int s0Index = str.indexOf((tiwenDynamicBean.getData().getTemperature() + "°c"));
        int s0Len = (tiwenDynamicBean.getData().getTemperature() + "").length();
        if (colorArray == null && aty != null) {
            colorArray = aty.getResources().obtainTypedArray(R.array.tiWenColor);
        }
        setColorSpan(colorArray.getResourceId(isSelect, 1), ss, s0Index, s0Index + s0Len, aty);
        // The status is located after the two characters of "属于", hence the +2; the span length
        // equals the status length.
        int s1Index = str.indexOf("属于" + tiwenDynamicBean.getData().getStatus()) + 2;
        int s1Len = tiwenDynamicBean.getData().getStatus().length();
        setColorSpan(colorArray.getResourceId(isSelect, 1), ss, s1Index, s1Index + s1Len, aty);
        tipsText.setText(ss);
        // This text puts a space before "°c", and the highlight covers only the number; "37.2 °c"
        // is highlighted over 0..4.
        String highStr = tiwenDynamicBean.getData().getTemperature() + " °c";
        SpannableStringBuilder ss1 = new SpannableStringBuilder(highStr);
        setHighlightSpan(ss1, 0, (tiwenDynamicBean.getData().getTemperature() + "").length(), aty);
        tiwenText.setText(ss1);
        scaleProgress.setMin(35);
        scaleProgress.setMax(42);
        scaleProgress.setStartColor(aty.getResources().getColor(colorArray.getResourceId(isSelect, 1)));
        // A missing or empty temperature puts the gauge at 35, the bottom of its range.
        float temperature = 35;
        if (tiwenDynamicBean.getData().getTemperature()==null||tiwenDynamicBean.getData().getTemperature().length()==0){
            temperature=35;
        }else{
            temperature=Float.parseFloat(tiwenDynamicBean.getData().getTemperature());
        }
        scaleProgress.setValue(temperature, 1);
    }

    /**
     * 寻找当前状态下标
     */
    private int findStateIndex(String[] stateList, String obj) {
        // Linear search; when nothing matches, index 0 is returned, so an unknown status uses the
        // first entry of each array.
        int isSelect = 0;
        boolean isFind = false;
        for (int i = 0; i < stateList.length; i++) {
            if (obj.equals(stateList[i])) {
                isFind = true;
                isSelect = i;
                break;
            }
        }
        return isFind ? isSelect : 0;
    }

    /**
     * Applies two spans to the same range, a colour from the given resource id and the text style
     * style_str_info.
     */
    public void setColorSpan(int colorid, SpannableStringBuilder ss, int start, int end, Context context) {
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorid)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(context, R.style.style_str_info), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same pattern with the title bar colour and the style_xuetang_state style, used for the large
     * temperature number.
     */
    public void setHighlightSpan(SpannableStringBuilder ss, int start, int end, Context context) {
        ss.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(context, R.style.style_xuetang_state), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then reloads without the spinner; the refresh indicator is cleared as
        // soon as the request is sent, not when the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK receives results of the screens
        // it opens.
        UMShareAPI.get(aty).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("体温详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("体温详情");
        MobclickAgent.onResume(this);
    }
}
