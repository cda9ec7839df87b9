/*
 * Shows one day's sport record and lets the user step to the previous or next recorded day,
 * reload, open the history list, or share. initData builds a BaseUser request dated from the
 * key_time extra. Each loadData call creates a CalroviaUserPresenter that sends the request and
 * answers through onSuccess or showErrorInfo, with this activity as callback. The next and
 * previous dates in the answer drive the arrows, which stay disabled while a request is out.
 * onNewIntent reuses the running activity for a new date by rereading the intent and running
 * initWidget again.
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
import com.zc.molihealth.ui.bean.MoliSportDynamicBean;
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

public class MoliSportDynamic extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener, UMShareListener, BaseCallback {
    @BindView(click = true, id = R.id.iv_arrow_left)
    private ImageView leftArrow;
    @BindView(click = true, id = R.id.iv_arrow_right)
    private ImageView rightArrow;
    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout refreshLayout;
    @BindView(id = R.id.tv_xueya_state)
    private TextView   stateText;
    @BindView(id = R.id.tv_sport_time)
    private TextView   sportTimeText;
    @BindView(id = R.id.tv_tips_info)
    private TextView   tipsText;
    @BindView(id = R.id.tv_history_time)
    private TextView   historyTimeText;

    @BindView(click = true, id = R.id.pb_progress)
    private ImageView progressImage;
    @BindView(id = R.id.tv_info_network)
    private TextView networkInfoText;
    private LoadingAnimator progressAnim;
    private User user;
    /**
     * Last answer that carried data. The arrows read its next and previous dates and are enabled
     * only once it is set.
     */
    private MoliSportDynamicBean sportData;
    /**
     * One request reused for every load; only its nowdate changes between calls.
     */
    private BaseUser request;
    private String keyTime;
    /**
     * Created once in initData, with this activity as its dismiss and share listener.
     */
    private ShareDialog sharePopup;
    private ShareModel shareModel;
    private MoliTaskBean task;
    /**
     * Obtained in initData and recycled in onDestroy. showSportData reads only entry 1 from it.
     */
    private TypedArray colorArray;
    /**
     * Cleared in onBack and onDestroy so that onSuccess ignores late answers.
     */
    private boolean active = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_sport_dynamic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        // The share icon is shown here and handled by onMenu1Click, and the history icon is
        // handled by onMenuClick.
        menuImage1.setVisibility(View.VISIBLE);
        titleText.setText("运动详情");
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // Opens MoliHealthHistoryData with "5" as the data_type string extra.
        Intent intent=new Intent(aty,MoliHealthHistoryData.class);
        intent.putExtra("data_type","5");
        showActivity(aty,intent);
    }

    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
        // Scrolls to the top and dims the window to half alpha before opening the share popup.
        // onDismiss restores full alpha when the popup closes.
        ScrollUtils.scrollToTop(this, (ScrollView) this.findViewById(R.id.scrollview));
        MoliUtils.setWindowAlpha(aty, 0.5f);
        // shareModel is the ShareModel created in initData. prepareShare receives 1 and showGrid
        // receives 2.
        sharePopup.prepareShare(shareModel,1);
        sharePopup.showGrid(2);
        sharePopup.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        request = new BaseUser();
        request.setSign(user.getSign());
        request.setUserid(user.getUserid());
        // key_time becomes the first date requested.
        keyTime = getIntent().getStringExtra("key_time");
        // getExtras() is read without a check, so the launching intent must carry extras. task may
        // be absent, and is then null.
        task = (MoliTaskBean) getIntent().getExtras().getSerializable("task");
        request.setNowdate(keyTime);
        sharePopup = new ShareDialog(this);
        sharePopup.setOnDismissListener(this);
        sharePopup.setShareListener(this);
        shareModel=new ShareModel();
        colorArray=aty.getResources().obtainTypedArray(R.array.sportColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Created before loadData so that showLoading can start it. Each onNewIntent builds a new
        // one.
        progressAnim =new LoadingAnimator(progressImage.getContext(),R.drawable.progress_vehicle_animation,progressImage);
        // A task passed in the intent is announced with a toast every time initWidget runs.
        if(task != null)
            MoliUtils.showTaskToast(aty,task);
        // The first load shows the spinner and disables the arrows until an answer arrives.
        loadData(true);

        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent. The date and task are reread
        // from it, and then initWidget loads that date.
        setIntent(intent);
        this.keyTime=intent.getStringExtra("key_time");
        this.task=(MoliTaskBean) intent.getSerializableExtra("task");
        request.setNowdate(keyTime);
        this.initWidget();
    }

    @Override
    public void onDismiss() {
        // Undoes the half alpha set when the share popup opened.
        MoliUtils.setWindowAlpha(aty, 1);
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()){
            // The arrows move by the next and previous dates of the last answer. sportData is
            // always set while they are enabled, because loadData disables them and onSuccess
            // enables them only when sportData exists.
            case R.id.iv_arrow_right:
                request.setNowdate(sportData.getNextdate());
                loadData(true);
                break;
            case R.id.iv_arrow_left:
                request.setNowdate(sportData.getPrvdate());
                loadData(true);
                break;
            // Tapping the progress view, which shows the no-network picture after an error,
            // retries the same date.
            case R.id.pb_progress:
                loadData(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running animation through setLoadingState, then frees the TypedArray obtained
        // in initData.
        this.active=false;
        this.setLoadingState(true);
        colorArray.recycle();
    }

    private void loadData(boolean isShowProgress){

        if (isShowProgress){
            showLoading();
        }
        // Makes a new presenter for every load, with this activity as callback. The arrows are
        // disabled after sending and stay so until onSuccess enables them.
        CalroviaUserPresenter loader=new CalroviaUserPresenter(aty,this);
        loader.fetchData(request,5);
        leftArrow.setEnabled(false);
        rightArrow.setEnabled(false);

    }

    @Override
    protected void onBack() {
        super.onBack();
        this.active=false;
        this.finish();
    }
    @Override
    public void showProcess(boolean bl) {

    }

    @Override
    public void showErrorInfo(int serviceCode, String message, String info) {

        // After an error the arrows stay disabled; tapping progressImage starts a new load.
        setLoadingState(false);
        networkInfoText.setText(message);
        networkInfoText.setVisibility(View.VISIBLE);
        progressImage.setImageResource(R.mipmap.pic_nonetwork);

    }

    @Override
    public void onSuccess(Object object) {
        if (active){
            // Only MoliSportDynamicBean answers are handled; any other object shows the network
            // error toast.
            if (object instanceof MoliSportDynamicBean){
                setLoadingState(true);
                MoliSportDynamicBean bean = (MoliSportDynamicBean) object;
                if (bean.getData()!=null){
                    sportData = bean;
                    showSportData(sportData);
                    // An empty next or previous date hides that arrow with INVISIBLE, which keeps
                    // its place in the layout.
                    if (sportData.getNextdate().length()==0){
                        rightArrow.setVisibility(View.INVISIBLE);
                    }else {
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                    if (sportData.getPrvdate().length()==0){
                        leftArrow.setVisibility(View.INVISIBLE);
                    }else {
                        leftArrow.setVisibility(View.VISIBLE);
                    }
                    leftArrow.setEnabled(true);
                    rightArrow.setEnabled(true);
                }else {
                    // With no data, the arrows are enabled again once a day with data has been shown.
                    ViewInject.toast(aty,"无数据");
                    if (sportData != null) {
                        leftArrow.setEnabled(true);
                        rightArrow.setEnabled(true);
                    }
                }
            }else {
                ViewInject.toast(aty,"网络访问错误");
            }

        }

    }

    private void showLoading(){
        progressImage.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        if(progressAnim != null  && !progressAnim.isRunning()){
            if(progressAnim != null  && !progressAnim.isRunning()){
                Runnable cancelWork=new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                progressAnim.start(cancelWork,null);
            }
        }
    }
    private void setLoadingState(boolean isSuccess){
        if(progressImage != null && refreshLayout != null){
            if(!isSuccess){
                refreshLayout.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
            }else{
                progressImage.setVisibility(View.GONE);
                // On success the network error text is hidden as well.
                networkInfoText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
        if(progressAnim != null && progressAnim.isRunning()){
            progressAnim.setRunning(false);
        }
    }

    private void showSportData(MoliSportDynamicBean bean){
        historyTimeText.setText(bean.getData().getUploadtime());

        stateText.setText(bean.getData().getSport_type());
        // Builds "<hour>h<minute>min". For example, hour "1" and minute "20" give "1h20min", with
        // the hour digit styled over 0..1.
        String html=  bean.getData().getHour()+"h"+bean.getData().getMinite()+"min";
        SpannableStringBuilder   bar= new SpannableStringBuilder(html);
        int hourLength=bean.getData().getHour().length();
        bar.setSpan(new TextAppearanceSpan(aty, R.style.style_xuetang_state), 0, 0+hourLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bar.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)), 0, 0+hourLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // indexOf finds the first h, at index 1 in the example, so the minute digits span 2..4.
        int hourIndex=html.indexOf("h");
        int minuteLength=bean.getData().getMinite().length();
        bar.setSpan(new TextAppearanceSpan(aty, R.style.style_xuetang_state), hourIndex+1, hourIndex+minuteLength+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bar.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)), hourIndex+1, hourIndex+minuteLength+1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        sportTimeText.setText(bar);
        MoliSportDynamicBean.DataBean data=bean.getData();
        // Fills the string resource with upload time, hours, minutes and calories, then colours
        // each value by searching for it in the result.
        String html_info=getResources().getString(R.string.str_sportinfo);
        String info=String.format(html_info,data.getUploadtime(),data.getHour(),data.getMinite(),data.getKcal()+"");
        SpannableStringBuilder  builder=new SpannableStringBuilder(info);
        int uplaodIndex=info.indexOf(data.getUploadtime());
        int uplaodLength=data.getUploadtime().length();
        // All four spans use entry 1 of the sportColor array, with 0 as the fallback resource id.
        setColorSpan(colorArray.getResourceId(1,0),builder,uplaodIndex,uplaodIndex+uplaodLength,aty);
        // Hours, minutes and calories are searched together with their unit, such as "20分钟", so
        // the match lands on that value rather than on the same digits elsewhere. The resource
        // must place 小时, 分钟 and kcal right after the values.
        int hourIndex1=info.indexOf(data.getHour()+"小时");
        int hourLength1=data.getHour().length();
        setColorSpan(colorArray.getResourceId(1,0),builder,hourIndex1,hourIndex1+hourLength1,aty);
        int minuteIndex=info.indexOf(data.getMinite()+"分钟");
        int minuteLength1=data.getMinite().length();
        setColorSpan(colorArray.getResourceId(1,0),builder,minuteIndex,minuteIndex+minuteLength1,aty);
        int calorieIndex=info.indexOf(data.getKcal()+"kcal");
        int calorieLength=(data.getKcal()+"").length();
        setColorSpan(colorArray.getResourceId(1,0),builder,calorieIndex,calorieIndex+calorieLength,aty);
        tipsText.setText(builder);

    }

    public void setColorSpan(int colorId,SpannableStringBuilder builder,int start,int end,Context context){
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),start,end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_str_info), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onRefresh() {
        // After 2000 ms, reloads the current date without the spinner. The pull indicator stops as
        // soon as the request is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * The share listener callbacks do nothing.
     */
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
        // Passes every activity result to UMShareAPI so that the share library receives it.
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onPause() {
        super.onPause();
        /**
         * [友盟数据统计]
         */
        MobclickAgent.onPageEnd("运动详情");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * [友盟数据统计]
         */
        MobclickAgent.onPageStart("运动详情");
        MobclickAgent.onResume(this);
    }
}
