/*
 * Shows one day's blood glucose reading and steps between days. initData builds a BaseUser request
 * from the stored user and the intent's time, then initWidget and every later reload call
 * loadData, which disables both arrows and asks CalroviaUserPresenter for the data. The presenter
 * reports back through the BaseCallback methods: onSuccess stores the bean and fills the screen
 * through bindData, and showErrorInfo shows the error text in place of the content. The active
 * flag and the typed color array are shared state, so results that arrive after leaving or
 * destroying the screen are ignored.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zc.molihealth.ui.adapter.XuetangDynamicAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliXuetangDynamicBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 血糖详情
 */
public class MoliXueTangDynamic extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener,UMShareListener, BaseCallback{
    @BindView(id = R.id.tv_history_time)
    private TextView historyTimeView;//时间
    @BindView(id = R.id.tv_xuetang_typetime)
    private TextView typeTimeView;//测量时间类型
    @BindView(id = R.id.tv_xuetang_data)
    private TextView dataView;//数值
    @BindView(id = R.id.tv_xuetang_state)
    private TextView stateView;//状态
    @BindView(id = R.id.tv_xuetang_info)
    private TextView infoView;//描述信息
    @BindView(id = R.id.lv_xuetang_standard)
    private ListView standardList;//标准信息列表项
    @BindView(id = R.id.tv_xueya_report,click = true)
    private TextView reportButton;//血压分析报告
    @BindView(id = R.id.tv_get_health_plan,click = true)
    private TextView healthPlanButton;//健康计划
    @BindView(id = R.id.iv_arrow_left,click=true)
    private ImageView leftArrow;//左箭头
    @BindView(id = R.id.iv_arrow_right,click = true)
    private ImageView rightArrow;//右箭头
    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;//上部分内容
    @BindView(id = R.id.tv_info_network)
    private TextView networkInfoView;//网络错误描述
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeContainer;//下拉刷新控件
    @BindView(id = R.id.pb_progress,click = true)
    private ImageView progressView;
    /**
     * Request object for every fetch; its nowdate is rewritten before each reload to pick the day
     * to show.
     */
    private BaseUser baseUser;
    private User user;
    private MoliXuetangDynamicBean dynamicBean;
    /**
     * Parallel to stateColors: the position of a result name in this array picks the color entry
     * at the same position.
     */
    private String[] stateNames;
    private TypedArray stateColors;
    private XuetangDynamicAdapter adapter = null;
    private SpannableStringBuilder spanText;
    private ShareModel shareModel;
    private ShareDialog sharePopup;
    /**
     * Cleared on back and on destroy so onSuccess ignores late results.
     */
    private boolean active =true;
    private MoliTaskBean task;
    private LoadingAnimator progressAnimator;
    private String selectedTime;


    @Override
    public void setRootView() {
        setContentView(R.layout.aty_xuetang_dynamic);
    }
    /**
     * Clears active before finishing, so a fetch still in flight cannot rebind views on a closing
     * screen.
     */
    @Override
    protected void onBack() {
        super.onBack();
        active =false;
        finish();
    }
    /**
     * Sets up the shared title bar on every start: the first menu icon opens history and the
     * second opens sharing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setVisibility(View.VISIBLE);
        titleText.setText("血糖详情");
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a re-delivered intent: the new time replaces the request date and the data reloads
     * without the loading overlay.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectedTime = intent.getStringExtra("key_time");
        baseUser.setNowdate(selectedTime);
        loadData(false);

    }

    /**
     * Called when the share popup closes and undoes the 0.5 dimming set in onMenu1Click.
     */
    @Override
    public void onDismiss() {
        MoliUtils.setWindowAlpha(aty, 1.0f);
    }
    /**
     * Runs before the first load, because loadData depends on baseUser, and bindData depends on
     * stateNames and stateColors.
     */
    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        selectedTime = getIntent().getStringExtra("key_time");
        // getExtras() is used directly, so the starting intent must carry extras; the task entry
        // itself may be absent, which initWidget checks.
        task = (MoliTaskBean) getIntent().getExtras().getSerializable("task");
        baseUser.setNowdate(selectedTime);
        stateNames = aty.getResources().getStringArray(R.array.xuetangState);
        // This TypedArray stays open for the whole screen's life and is recycled in onDestroy.
        stateColors = aty.getResources().obtainTypedArray(R.array.xuetangColor);
        sharePopup = new ShareDialog(this);
        sharePopup.setOnDismissListener(this);
        sharePopup.setShareListener(this);
        shareModel= new ShareModel();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        Intent intent=new Intent(aty, MoliHealthHistoryData.class);
        intent.putExtra("data_type","4");
        showActivity(aty,intent);
    }

    /**
     * Captures the scroll view's content, dims the window, and shows the share grid docked at the
     * bottom; onDismiss restores the window.
     */
    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
        ScrollUtils.captureScrollView(this, (ScrollView) findViewById(R.id.scrollview));
        MoliUtils.setWindowAlpha(aty, 0.5f);
        sharePopup.prepareShare(shareModel,1);
        sharePopup.showGrid(2);
        sharePopup.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Creates the animator before the first load so that showLoading can start it.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        progressAnimator = new LoadingAnimator(progressView.getContext(), R.drawable.progress_vehicle_animation,
                progressView);
        if(task!=null) {
            MoliUtils.showTaskToast(aty, task);
        }
        loadData(true);
        swipeContainer.setOnRefreshListener(this);
    }

    /**
     * The arrows replace the request date with the neighbouring date from the last bean and
     * reload; an empty neighbouring date shows a toast and leaves the request unchanged.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.iv_arrow_right:
                if(dynamicBean.getNextdate().length()==0){
                    ViewInject.toast(aty,"无后一天数据");
                    return;
                }
                baseUser.setNowdate(dynamicBean.getNextdate());
                loadData(true);
            break;
            case R.id.iv_arrow_left:
                if(dynamicBean.getPrvdate().length()==0){
                    ViewInject.toast(aty,"无前一天数据");
                    return;
                }
                baseUser.setNowdate(dynamicBean.getPrvdate());
                loadData(true);
            break;
            case R.id.tv_xueya_report:
                Intent intent = new Intent(aty,MoliReportSelect.class);
                intent.putExtra("flag_report",2);
                showActivity(aty,intent);
                break;
            case R.id.tv_get_health_plan:
                showActivity(aty,MoliPlanIndex.class);
                break;
            // The progress image doubles as a retry button after showErrorInfo shows the
            // no-network picture in it.
            case R.id.pb_progress:
                loadData(true);
                break;
        }
    }
    /**
     * Both arrows stay disabled until onSuccess enables them again, so no second date change can
     * start while a request is pending.
     */
    private void loadData(boolean showloading){
        if (showloading) {
            showLoading();
        }
        // A new presenter is created for each request and sends its result back through this
        // activity's BaseCallback methods.
        new CalroviaUserPresenter(aty,this).fetchData(baseUser,4);
        leftArrow.setEnabled(false);
        rightArrow.setEnabled(false);
    }
    @Override
    public void showProcess(boolean b) {
        showLoading();
    }

    /**
     * Hides the content and puts the message and no-network image in the progress area;
     * showContent(false) also stops the animation.
     */
    @Override
    public void showErrorInfo(int m, String msg, String code) {
        showContent(false);
        networkInfoView.setText(msg);
        networkInfoView.setVisibility(View.VISIBLE);
        progressView.setImageResource(R.mipmap.pic_nonetwork);
    }
    /**
     * Only a MoliXuetangDynamicBean received while active is handled; any other object, or one
     * received after leaving, is ignored.
     */
    @Override
    public void onSuccess(Object obj) {
        if(obj instanceof MoliXuetangDynamicBean && active==true) {
            showContent(true);
            MoliXuetangDynamicBean bean = (MoliXuetangDynamicBean) obj;
            if(bean.getData()!=null){
                dynamicBean = bean;
                bindData(dynamicBean);
                // An empty next or previous date hides that arrow, and INVISIBLE keeps its space
                // so the layout does not shift.
                if(dynamicBean.getNextdate().length()==0){
                    rightArrow.setVisibility(View.INVISIBLE);
                }else{
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if(dynamicBean.getPrvdate().length()==0){
                    leftArrow.setVisibility(View.INVISIBLE);
                }else{
                    leftArrow.setVisibility(View.VISIBLE);
                }
                // The arrows are enabled again here, or after an empty result once a day with data
                // has been shown. After an error they stay disabled from loadData.
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            }else{
                // With no data, the previous day's content stays on screen and dynamicBean keeps
                // pointing at it.
                ViewInject.toast(aty,"无数据");
                if (dynamicBean != null) {
                    leftArrow.setEnabled(true);
                    rightArrow.setEnabled(true);
                }
            }
        }
    }
    /**
     * Swaps the content for the progress view; if initWidget has not yet created the animator,
     * only the visibility changes.
     */
    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        swipeContainer.setVisibility(View.GONE);

        if (progressAnimator == null) {
            return;
        }
        // Starts the animation only when it is not running, so repeated calls while loading do not
        // restart it.
        if (!progressAnimator.isRunning()) {
            if (progressAnimator != null) {
                if (!progressAnimator.isRunning()) {
                    progressAnimator.start(new Runnable() {
                        @Override
                        public void run() {}
                    }, null);
                }
            }
            return;
        }
    }

    /**
     * true shows the list content and false shows the progress area; in both cases a running
     * animation is stopped.
     */
    private void showContent(boolean showContent) {
        if (progressView != null && swipeContainer != null) {
            if (!showContent) {
                swipeContainer.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
            }
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.stop(false);
        }
    }
    /**
     * Fills the header, the value line, the standard list and the description from one bean; data
     * must be non-null, as onSuccess checks.
     */
    private void bindData(MoliXuetangDynamicBean dynamicBean) {
        historyTimeView.setText(dynamicBean.getData().getBg_measure_time());
        typeTimeView.setText(dynamicBean.getData().getTimetype());
        // An unknown result name gives index 0, so the first color entry is used.
        int index = indexOfState(stateNames, dynamicBean.getData().getResult());
        stateView.setText(dynamicBean.getData().getResult());
        // getResourceId falls back to 1 when that position holds no resource.
        stateView.setTextColor(aty.getResources().getColor(stateColors.getResourceId(index, 1)));
        // The unit is appended after two spaces, and only the numeric part is styled, for example
        // "5.6" gives length 3 of "5.6  mmol/L".
        String str = dynamicBean.getData().getBloodglucose() + "  mmol/L";
        spanText = new SpannableStringBuilder(str);
        int length = (dynamicBean.getData().getBloodglucose() + "").length();
        setStateSpan(spanText, 0, length, aty);
        dataView.setText(spanText);

        if(dynamicBean.getData()!=null){
            setStandardList(dynamicBean,index);
        }

        //设置血糖详情描述
        MoliXuetangDynamicBean.DataBean dbb = dynamicBean.getData();
        // The description template takes the time type, the value, and a state text chosen below.
        String pattern = getResources().getString(R.string.str_xuetanginfo);
        String statedate="";
        double xuetangvalue = dbb.getBloodglucose();
        // Value ranges pick the state text: 6.5 takes the first string, 7.8 or 10.0 take the
        // second, and 7.0, 7.5 or 11.1 fall through to the server's result name.
        if(6.0<xuetangvalue && xuetangvalue<7.0) {
            statedate=getResources().getString(R.string.xuetang_state_one);
        }else if(7.8<=xuetangvalue && xuetangvalue<11.1) {
            statedate=getResources().getString(R.string.xuetang_state_two);
        }else{
            statedate=dbb.getResult();
        }
        String content = String.format(pattern,dbb.getTimetype(),dbb.getBloodglucose()+"",statedate);
        spanText =new SpannableStringBuilder(content);

        // Each span covers the first occurrence of its text within the formatted content, so the
        // template order decides which occurrence is colored.
        int start = content.indexOf(dbb.getTimetype());
        int end = dbb.getTimetype().length();
        setColorSpan(stateColors.getResourceId(index, 1),spanText,start,start + end,aty);



        // Looks for the value directly followed by the unit text, then colors only the digits.
        int start1 = content.indexOf(dbb.getBloodglucose()+"mol/l");
        int end1 = (dbb.getBloodglucose()+"").length();
        setColorSpan(stateColors.getResourceId(index, 1),spanText,start1,start1 + end1,aty);

        // The search includes the two-character prefix so the state text is matched in its own
        // place, and the +2 offsets skip that prefix.
        int start2 = content.indexOf("属于"+statedate);
        int end2 = statedate.length();
        setColorSpan(stateColors.getResourceId(index, 0), spanText,start2 + 2, start2 + end2 + 2, aty);


        infoView.setText(spanText);
    }
    /**
     * Adds a color span and a text appearance span over the same range.
     */
    public void setColorSpan(int colorid,SpannableStringBuilder spanText,int start,int end,Context mContext){
        spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(colorid)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(new TextAppearanceSpan(mContext, R.style.style_str_info), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Picks the before or after standard table by whether the bean's after text contains the time
     * type, and marks the row whose name equals the result.
     */
    private void setStandardList(MoliXuetangDynamicBean dynamicBean,int index) {
        int select = 0;
        ArrayList<Object> StandardList = new ArrayList<Object>();
        String time = dynamicBean.getData().getTimetype();
        if(dynamicBean.getAfter().contains(time)){
            List<MoliXuetangDynamicBean.BgAfterBean> bgafter = dynamicBean.getBg_after();
            for(int i=0;i<bgafter.size();i++){
                if(bgafter.get(i).getName().equals(dynamicBean.getData().getResult())){
                    // No break, so if names repeat the last match wins; with no match the first
                    // row stays selected.
                    select=i;
                }
                StandardList.add(bgafter.get(i));
            }
        }else {
            List<MoliXuetangDynamicBean.BgBeforeBean> bgbefor = dynamicBean.getBg_before();
            for(int i=0;i<bgbefor.size();i++){
                if(bgbefor.get(i).getName().equals(dynamicBean.getData().getResult())){
                    select=i;
                }
                StandardList.add(bgbefor.get(i));
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams linearParams= standardList.getLayoutParams();
        float itemHeight = getResources().getDimension(R.dimen.base68dp);
        // Sizes the list to show every row inside the scroll view: rows times item height plus one
        // dp per divider, for example 4 rows of 136 px at density 2.0 give 544 + 8 = 552 px.
        linearParams.height= (int) (itemHeight*StandardList.size())
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, StandardList.size(), dm);
        // Scrolls back to the top after each bind so a newly loaded day starts at its header.
        scrollView.smoothScrollTo(0, 0);
        if (standardList != null) {
            adapter = new XuetangDynamicAdapter(aty, standardList,StandardList,index,select);
        }
        standardList.setAdapter(adapter);
        // The list is only a display table, so it is disabled and gets a transparent selector to
        // suppress touch feedback.
        standardList.setEnabled(false);
        standardList.setSelector(android.R.color.transparent);
        standardList.setDivider(getResources().getDrawable(R.color.line_long_one));
        standardList.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Styles the reading's digits; the color comes from aty, while the text style comes from
     * mContext.
     */
    public void setStateSpan(SpannableStringBuilder spanText,int start,int end,Context mContext){
        spanText.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(new TextAppearanceSpan(mContext, R.style.style_xuetang_state), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * The reload is delayed by 2000 ms and runs without the overlay; the pull spinner is cleared
     * when the request is sent, not when it finishes.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
                swipeContainer.setRefreshing(false);
            }
        }, 2000);
    }
    /**
     * Linear search that returns the first position equal to value, or 0 when none matches.
     */
    private int indexOfState(String[] arr, String value) {
        boolean flag=false;
        int i;
        for (i = 0; i < arr.length; i++) {
            if (value.equals(arr[i])) {
                flag=true;
                break;
            }
        }
        if(flag){
            return i;
        }else{
            return 0;
        }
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

    /**
     * Forwards results to the share SDK so that it gets replies from the apps it opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The page-end and page-start calls for this screen are paired across pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("血糖详情");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("血糖详情");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onDestroy() {
        // Results that arrive after destroy are dropped, since the color array is released here.
        active =false;
        // Setting the field to null after recycling means a second onDestroy pass cannot recycle
        // the same array twice.
        if (stateColors != null) {
            stateColors.recycle();
            stateColors = null;
        }
        super.onDestroy();
    }
}
