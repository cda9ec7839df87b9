/*
 * Shows a sleep summary with today, week and month tabs. Today's figures come from a
 * MoliSleepDataBean passed in the launching intent: initData converts them to minutes and
 * showSleepTotal draws them. The week and month tabs ask CalroviaUserPresenter for totals, which
 * come back through the BaseCallback methods. initData must run before initWidget, because
 * initWidget draws the intent data and the tab handlers reuse the request built in initData.
 * showLoading and setLoadingState swap a progress image with the swipe-refresh content, and the
 * active flag keeps results from being drawn after the page is left.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliSleepDataBean;
import com.zc.molihealth.ui.bean.MoliSleepTotal;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

/**
 * 睡眠统计页面
 */
public class MoliSleepHistory extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseCallback {
    /**
     * The three tab views are clickable, and initWidget and widgetClick select one of them and
     * clear the other two.
     */
    @BindView(id = R.id.tv_sleep_today, click = true)
    private TextView todayTab;
    @BindView(id = R.id.tv_sleep_week, click = true)
    private TextView weekTab;
    @BindView(id = R.id.tv_sleep_month, click = true)
    private TextView monthTab;
    @BindView(id = R.id.tv_tips_info)
    private TextView tipsText;
    @BindView(id = R.id.tv_sleep_time)
    private TextView sleepTimeText;
    @BindView(id = R.id.tv_sleep_deep_title)
    private TextView deepTitleText;
    @BindView(id = R.id.tv_sleep_light_title)
    private TextView lightTitleText;
    @BindView(id = R.id.tv_sleep_awake_title)
    private TextView awakeTitleText;
    @BindView(id = R.id.tv_sleep_deep)
    private TextView deepText;
    @BindView(id = R.id.tv_sleep_awake)
    private TextView awakeText;
    @BindView(id = R.id.tv_sleep_light)
    private TextView lightText;

    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shows the loading animation, or the no-network picture after an error, and takes turns with
     * refreshLayout on screen.
     */
    @BindView(click = true, id = R.id.pb_progress)
    private ImageView progressImage;
    @BindView(id = R.id.tv_info_network)
    private TextView networkInfoText;
    /**
     * Created in initWidget and null before that, which is why showLoading and setLoadingState
     * check it.
     */
    private LoadingAnimator progressAnim;
    private User user;
    private CalroviaUserPresenter loader;
    /**
     * One request is shared by every fetch and carries the user's sign and id. widgetClick changes
     * its count flag before each week or month fetch, so a later refresh reuses whichever flag was
     * set last.
     */
    private DataCalroviaHttp request;
    /**
     * Today's totals built from the intent, all in minutes. It stays null when no sleepObject
     * extra was passed, and the today tab then draws nothing new.
     */
    private MoliSleepTotal sleepTotal;
    private SpannableStringBuilder  summaryText;
    /**
     * Cleared in onBack so that onSuccess ignores answers arriving after the page is closed.
     */
    private boolean active = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_sleep_statistics);
    }

    @Override
    protected void onBack() {
        super.onBack();
        this.active = false;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setVisibility(View.GONE);
        menuImage.setVisibility(View.GONE);
        titleText.setText("睡眠统计");
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        // UserUtils.getUser must return a user here, because its sign and id are read straight
        // away.
        user = UserUtils.getUser(aty);
        request = new DataCalroviaHttp();
        request.setSign(user.getSign());
        request.setUserid(user.getUserid());

        // Optional extra. Without it sleepTotal stays null and only the tab titles change on the
        // today tab.
        MoliSleepDataBean  sleepObj= (MoliSleepDataBean) getIntent().getSerializableExtra("sleepObject");
        if (sleepObj!=null){
            sleepTotal=new MoliSleepTotal();
            // Each duration string is treated as minutes. A null or empty string becomes 0, and
            // non-numeric text makes Integer.parseInt throw NumberFormatException.
            if (sleepObj.getSleep_deep()!=null && sleepObj.getSleep_deep().length()>0){
                int average_deep =Integer.parseInt(sleepObj.getSleep_deep());
                sleepTotal.setAverage_deep(average_deep);
            }else {
                sleepTotal.setAverage_deep(0);
            }
            if (sleepObj.getSleep_cha()!=null &&sleepObj.getSleep_cha().length()>0){
                int average_awake =Integer.parseInt(sleepObj.getSleep_cha());
                sleepTotal.setAverage_awake(average_awake);
            }else {
                sleepTotal.setAverage_awake(0);
            }
            if (sleepObj.getSleep_qiandu()!=null && sleepObj.getSleep_qiandu().length()>0){
                int average_light =Integer.parseInt(sleepObj.getSleep_qiandu());
                sleepTotal.setAverage_light(average_light);
            }else {
                sleepTotal.setAverage_light(0);
            }
            // Hours and minutes are merged into one minute count, and an empty string adds
            // nothing. For example, hour "7" and minute "30" give 7*60+30 = 450.
            int average_sleep=0;
            if (sleepObj.getHour().length()>0){
                average_sleep=Integer.parseInt(sleepObj.getHour())*60;
            }
            if (sleepObj.getMinite().length()>0){
                average_sleep=average_sleep+Integer.parseInt(sleepObj.getMinite());
            }
            sleepTotal.setAverage_sleep(average_sleep);
            // Label that showSleepTotal writes into tipsText.
            sleepTotal.setTime_flag("今天");
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        todayTab.setSelected(true);
        // Built before any load, since showLoading only starts the animation when this is
        // non-null.
        progressAnim =new LoadingAnimator(progressImage.getContext(),R.drawable.progress_vehicle_animation,progressImage);
        refreshLayout.setOnRefreshListener(this);
        // This activity is the presenter's callback, so results arrive in onSuccess or
        // showErrorInfo.
        loader=new CalroviaUserPresenter(aty,this);
        todayTab.setSelected(true);
        weekTab.setSelected(false);
        monthTab.setSelected(false);
        // Draws today's figures at once, with no request, when the intent supplied them.
        if (sleepTotal!=null){
            showSleepTotal(sleepTotal);
        }
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        int id=view.getId();
        switch (id){
            // Today shows the intent data again and restores the plain titles. Week and month
            // switch to the average titles and fetch from the server instead.
            case R.id.tv_sleep_today:
                todayTab.setSelected(true);
                weekTab.setSelected(false);
                monthTab.setSelected(false);
                deepTitleText.setText("深睡时间");
                lightTitleText.setText("浅睡时间");
                awakeTitleText.setText("清醒时间");
                if (sleepTotal!=null){
                    showSleepTotal(sleepTotal);
                }
                break;
            case R.id.tv_sleep_week:
                // The count flag is set on the shared request before fetching. Week uses 1 and
                // month uses 2, both in the flag and in the fetch argument.
                request.setCount_flag(1);
                todayTab.setSelected(false);
                weekTab.setSelected(true);
                monthTab.setSelected(false);
                deepTitleText.setText("平均深睡时间");
                lightTitleText.setText("平均浅睡时间");
                awakeTitleText.setText("平均清醒时间");
                loader.fetchSleepTotal(request,1);
                break;
            case R.id.tv_sleep_month:
                request.setCount_flag(2);
                todayTab.setSelected(false);
                weekTab.setSelected(false);
                monthTab.setSelected(true);
                deepTitleText.setText("平均深睡时间");
                lightTitleText.setText("平均浅睡时间");
                awakeTitleText.setText("平均清醒时间");
                loader.fetchSleepTotal(request,2);
                break;
        }
    }

    /**
     * Called only from onRefresh. It sends the shared request with the count flag from the last
     * tab click, and shows the spinner first only when asked.
     */
    private void loadData(boolean isShowProgress){
        if (isShowProgress){
            showLoading();
        }
        loader.fetchData(request,6);

    }

    @Override
    public void showProcess(boolean bl) {

    }

    @Override
    public void showErrorInfo(int serviceCode, String message, String info) {
        setLoadingState(false);
        networkInfoText.setText(message);
        networkInfoText.setVisibility(View.VISIBLE);
        progressImage.setImageResource(R.mipmap.pic_nonetwork);
    }

    @Override
    public void onSuccess(Object object) {
        // Only a MoliSleepTotal that arrives while the page is active gets drawn. Any other case
        // shows the network error toast.
        if (object instanceof MoliSleepTotal&&active){
            setLoadingState(true);
            showSleepTotal((MoliSleepTotal) object);
        }else {
            ViewInject.toast(aty,"网络访问错误");
        }
    }

    /**
     * Hides the content behind the progress image and starts the animation unless it is already
     * running. An empty Runnable is passed as its cancel work.
     */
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
    /**
     * true shows the content and hides the progress image, and false does the reverse. Either way
     * a running animation is stopped.
     */
    private void setLoadingState(boolean isSuccess){
        if(progressImage != null && refreshLayout != null){
            if(!isSuccess){
                refreshLayout.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
            }else{
                progressImage.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
        if(progressAnim != null && progressAnim.isRunning()){
            progressAnim.setRunning(false);
        }
    }

    private void showSleepTotal(MoliSleepTotal sleepTotal){
        // Splits the minute total into hours and minutes. For example, 485 gives "8" and "5", so
        // text becomes "8小时5分钟".
        String hour=sleepTotal.getAverage_sleep()/60+"";//总时间，小时
        String minute=sleepTotal.getAverage_sleep()%60+"";
        String text = hour+"小时"+minute+"分钟";
        summaryText = new SpannableStringBuilder(text);
        int hourLength=hour.length();
        // The hour digits span 0..hourLength, which is 0..1 in the example, and get the info style
        // and black colour.
        summaryText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), 0, 0+hourLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        summaryText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 0+hourLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // indexOf finds the first 时, at index 2 in the example, so the minute digits span 3..4.
        // Digits never contain that character.
        int hourIndex=text.indexOf("时");
        int minuteLength=minute.length();
        summaryText.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), hourIndex+1, hourIndex+minuteLength+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        summaryText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), hourIndex+1, hourIndex+minuteLength+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sleepTimeText.setText(summaryText);
        //深睡
        int deep=sleepTotal.getAverage_deep();
        // Integer division already rounds down, so 95 minutes gives "1 小时" and " 35 分钟". Awake and
        // light time below are formatted the same way.
        String deep_hour= (int) Math.floor(deep/60)+" 小时";
        String deep_minute=" "+deep%60+" 分钟";
        String deep_time =deep_hour+deep_minute;
        deepText.setText(deep_time);
        //清醒
        int awake=sleepTotal.getAverage_awake();
        String awake_hour= (int) Math.floor(awake/60)+" 小时";
        String awake_minute=" "+awake%60+" 分钟";
        String awake_time =awake_hour+awake_minute;
        awakeText.setText(awake_time);
        //浅睡
        int light=sleepTotal.getAverage_light();
        String light_hour= (int) Math.floor(light/60)+" 小时";
        String light_minute=" "+light%60+" 分钟";
        String light_time =light_hour+light_minute;
        lightText.setText(light_time);

        tipsText.setText(sleepTotal.getTime_flag());
    }

    /**
     * Colours and styles builder over start..end. The colour span is EXCLUSIVE_INCLUSIVE, so text
     * inserted at end also takes the colour.
     */
    public void setColorSpan(int colorId, SpannableStringBuilder builder, int start, int end, Context context) {
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_str_info), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    @Override
    public void onRefresh() {
        // After a fixed 2000 ms delay, reloads without the spinner. The pull indicator stops right
        // after the request is sent, not when the answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page-end and page-start reports pair up across onPause and onResume under the same
        // page name.
        MobclickAgent.onPageEnd("睡眠历史");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("睡眠历史");
        MobclickAgent.onResume(this);
    }
}
