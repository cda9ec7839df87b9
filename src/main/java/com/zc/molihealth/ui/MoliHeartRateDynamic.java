/*
 * Shows one day's heart-rate summary: the latest beats per minute and the time spent in three
 * heart-rate zones, with arrows that move to the previous or next day. When the band is connected,
 * initWidget reads today's record from local pedometer storage, shows it, uploads it, and builds a
 * local date bean so the left arrow can reach yesterday. Live band data then re-reads and redraws
 * today's record. Otherwise the day named by the "key_time" extra is fetched from the server, and
 * onSuccess or showErrorInfo finish the request. baseUser holds the sign, user id, date and device
 * id sent with every fetch, and nowDate mirrors its date.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.calrovia.ble.bean.PedometerHeartRateData;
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
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRate;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliHeartRateBean;
import com.zc.molihealth.ui.bean.MoliHeartRateDynamicBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class MoliHeartRateDynamic extends TitleBarActivity implements PopupWindow.OnDismissListener, UMShareListener, BandDataForwarder.BluetoothListener, BaseCallback {

    // 加载动画
    private LoadingAnimator progressAnimation;

    // Data
    private MoliHeartRateDynamicBean heartRateDynamic;

    /**
     * Reassigned by every bindBean and buildSpanText call. Each caller uses the builder it just
     * created, so no text carries over between calls.
     */
    private SpannableStringBuilder heartRateSpanText;
    /**
     * Heart-rate colours from resources. Only index 0 is read, with 1 as the fallback resource id.
     */
    private TypedArray colorArray;
    private CalroviaUserPresenter heartRatePresenter;
    /**
     * Both presenters are given this activity as their callback, so onSuccess and showErrorInfo
     * are the shared landing points for their results.
     */
    private DataSyncPresenter uploadPresenter;

    private ShareDialog sharePopup;
    private ShareModel shareModel;

    // Ui
    @BindView(id = R.id.dp_simple)
    private DashedCircularProgress progressRing;

    @BindView(id = R.id.pb_progress, click = true)
    private ImageView progressBar;
    @BindView(id = R.id.iv_arrow_left, click = true)
    private ImageView leftArrow;
    @BindView(id = R.id.iv_arrow_right, click = true)
    private ImageView rightArrow;

    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout refreshLayout;

    @BindView(id = R.id.tv_info_network)
    private TextView networkInfoText;

    @BindView(id = R.id.tv_heart_num)
    private TextView heartNumText;

    @BindView(id = R.id.tv_heart_range, click = true)
    private TextView heartRangeText;

    @BindView(id = R.id.tv_jz_info)
    private TextView fatInfoText;

    @BindView(id = R.id.tv_nl_info)
    private TextView powerInfoText;

    @BindView(id = R.id.tv_cq_info)
    private TextView strongInfoText;

    @BindView(id = R.id.iv_blue_icon)
    private ImageView blueIcon;

    @BindView(id = R.id.tv_history_time)
    private TextView historyTimeText;
    // Data
    private String nowDate;

    /**
     * Logged-in user loaded in initData. Its sign and id go into baseUser, and its birth date
     * feeds the zone calculation.
     */
    private User user;

    private BaseUser baseUser;

    /**
     * Today's locally stored heart-rate record, re-read on start and each time live band data
     * arrives.
     */
    private MoliHeartRate heartRate;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_heart_rate_dynamic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title bar is set up on every onStart, so it is restored each time the screen becomes
        // visible again.
        menuImage.setImageResource(R.mipmap.icon_btn_plan_share);
        menuImage1.setImageResource(R.mipmap.icon_record_historywhite);
        menuImage1.setVisibility(View.GONE);
        menuImage.setVisibility(View.VISIBLE);
        titleText.setText("心率详情");
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        colorArray = aty.getResources().obtainTypedArray(R.array.heartRateColor);
        // 初始化加载动画
        progressAnimation = new LoadingAnimator(progressBar.getContext(),
                R.drawable.progress_vehicle_animation, progressBar);
        heartRatePresenter = new CalroviaUserPresenter(aty, this);
        uploadPresenter = new DataSyncPresenter(aty, this);

        // Connected branch: the local record is used and no server fetch is started here. Earlier
        // days are still fetched later through the arrows.
        if (CalroviaDeviceManager.peekInstance().isConnected()) {
            blueIcon.setVisibility(View.VISIBLE);
            BandDataForwarder.getInstance().addListener(this);
            BandDataForwarder.getInstance().setReceiving(true);
            heartRate = (MoliHeartRate) PedometerDataManager.getExistingInstance().queryRecord(1, DateUtils.getTodayDate());
            // No local record for today: nothing is shown or uploaded and no fetch starts. The
            // arrows keep their layout state.
            if (heartRate == null) {
            } else {

                MoliHeartRateBean heartRateBean = new MoliHeartRateBean();
                // Readings are stored as one "_"-separated string, with the newest last. For
                // example, "72_80_95" shows 95. An empty string splits into one empty element,
                // which Integer.parseInt rejects.
                String[] heartRateArray = heartRate.getHeartRates().split("_");
                int heart = (heartRateArray == null || heartRateArray.length <= 0) ? 0 : Integer.parseInt(heartRateArray[heartRateArray.length - 1]);
                heartRateBean.setHeartrate(heart + "");
                heartRateBean.setUploadtime(heartRate.getDate());
                // Zones are read by position: 0 is fat-burning, 1 is strong and 2 is power. They
                // are parsed as integers for the upload, so each must be a numeric string.
                List<String> ranges = PedometerDataManager.getExistingInstance().calculateHeartRateZones(heartRateArray, user.getMem_birth());
                heartRateBean.setUnfat(ranges.get(0));
                heartRateBean.setStrong(ranges.get(1));
                heartRateBean.setPower(ranges.get(2));
                bindBean(heartRateBean);

                DataCalroviaHttp http = new DataCalroviaHttp();
                http.setDeve_id(heartRate.getDeviceId());
                http.setHeartrate(heartRate.getHeartRates());
                http.setUnfat(Integer.parseInt(ranges.get(0)));
                http.setStrong(Integer.parseInt(ranges.get(1)));
                http.setPower(Integer.parseInt(ranges.get(2)));
                http.setMeasuretime(heartRate.getDate());
                // Sends the raw reading string, the three zone values, the device id and the
                // measurement time to the server.
                uploadPresenter.sendCalroviaData(http, 1);


                // Local navigation bean: the previous date is the day before today and the next
                // date is empty. The right arrow is therefore hidden, and tapping it would report
                // "no more data".
                heartRateDynamic = new MoliHeartRateDynamicBean();
                String beforeDay = DateUtils.getDateOffset(-1);
                heartRateDynamic.setPrvdate(beforeDay);
                heartRateDynamic.setNextdate("");
                String deviceId = CalroviaDeviceManager.peekInstance().getDeviceInfo().getDeviceId();
                // The band's device id is stored in baseUser, so later day fetches through the
                // arrows carry it.
                baseUser.setDeveid(deviceId);
                rightArrow.setVisibility(View.INVISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
            }
            baseUser.setBt_flag(1);
        } else {
            baseUser.setBt_flag(1);
            // Not connected: fetches the key_time day from the server and shows the spinner while
            // it waits.
            loadData(true);
        }

    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        nowDate = intent.getStringExtra("key_time");
        // A value with a time part is cut to its first 10 characters. A null extra stays null and
        // is still written into baseUser.
        if (nowDate != null && nowDate.length() > 10) {
            nowDate = nowDate.substring(0, 10);
        }
        baseUser.setNowdate(nowDate);
        // Passes false so the current content stays visible during the reload instead of being
        // replaced by the spinner.
        loadData(false);
    }

    @Override
    public void initData() {
        super.initData();
        // key_time must be present and at least 10 characters long, or this throws. Only the first
        // 10 characters are kept. onNewIntent trims longer values the same way.
        nowDate = getIntent().getStringExtra("key_time").substring(0, 10);
        user = UserUtils.getCurrentUser(aty);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        baseUser.setNowdate(nowDate);
        sharePopup = new ShareDialog(this);
        sharePopup.setOnDismissListener(this);
        shareModel = new ShareModel();

    }

    /**
     * 获取数据
     */
    private void loadData(boolean flag) {
        // flag only decides whether the spinner replaces the content. The request is sent either
        // way.
        if (flag)
            showLoading();
        // Arrows stay disabled while the request is out, so a second tap cannot start another day
        // change. Any response in onSuccess, or an error in showErrorInfo, enables them again.
        heartRatePresenter.fetchData(baseUser, 25);
        leftArrow.setEnabled(false);
        rightArrow.setEnabled(false);
    }

    /**
     * 显示加载
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        // Starts the loading animation only if it is not already running, with an empty completion
        // callback.
        if (progressAnimation != null && !progressAnimation.isAnimating()) {
            if (progressAnimation != null && !progressAnimation.isAnimating()) {
                progressAnimation.startAnimation(new Runnable() {
                    public void run() {
                    }
                }, null);
            }
        }
    }

    /**
     * true shows the content and hides the spinner; false does the reverse. Either way a running
     * animation is stopped.
     */
    private void showContent(boolean isShow) {
        if (progressBar != null && refreshLayout != null) {
            if (!isShow) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
        if (progressAnimation != null && progressAnimation.isAnimating()) {
            progressAnimation.setAnimating(false);
        }
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()) {
            case R.id.tv_heart_range:
                ViewInject.toast(aty, "弹出页面");
                break;
            case R.id.iv_arrow_right:
                // Moves forward only if the last server response, or the local navigation bean,
                // supplied a non-empty next date. That date becomes the new nowDate and is fetched
                // with the spinner.
                if (heartRateDynamic == null || heartRateDynamic.getNextdate() == null || heartRateDynamic.getNextdate().length() == 0) {
                    ViewInject.toast(aty, "无更多数据");
                    return;
                }
                nowDate = heartRateDynamic.getNextdate();
                baseUser.setNowdate(nowDate);
                loadData(true);
                break;
            case R.id.iv_arrow_left:
                // Same as the right arrow but uses the previous date. For example, in the
                // connected case the first tap fetches yesterday.
                if (heartRateDynamic == null || heartRateDynamic.getPrvdate() == null || heartRateDynamic.getPrvdate().length() == 0) {
                    ViewInject.toast(aty, "无更多数据");
                    return;
                }
                nowDate = heartRateDynamic.getPrvdate();
                baseUser.setNowdate(nowDate);
                loadData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProcess(boolean visible) {

    }

    @Override
    public void showErrorInfo(int code, String detail, String msg) {
        showContent(true);
        leftArrow.setEnabled(true);
        rightArrow.setEnabled(true);
    }

    @Override
    public void onSuccess(Object obj) {
        // Any callback object first clears the network notice and shows the content. Only a
        // MoliHeartRateDynamicBean updates the data and re-enables the arrows.
        networkInfoText.setVisibility(View.INVISIBLE);
        showContent(true);
        if (obj instanceof MoliHeartRateDynamicBean) {
            // Replacing the stored bean means the next arrow taps use the dates from this
            // response.
            heartRateDynamic = (MoliHeartRateDynamicBean) obj;
            if (heartRateDynamic.getData() != null) {
                bindBean(heartRateDynamic.getData());

                // Each arrow is shown only when its date is non-empty, so the visible arrows match
                // what widgetClick will accept.
                if (heartRateDynamic.getNextdate() == null || heartRateDynamic.getNextdate().length() == 0) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if (heartRateDynamic.getPrvdate() == null || heartRateDynamic.getPrvdate().length() == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            } else {
                ViewInject.toast(aty, "无数据");
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            }
        }
    }

    /**
     * Zone values are in seconds, and an empty field falls back along the chain. For example,
     * unfat "150", power "" and strong "30" show fat 150 s, power 150 s and strong 30 s. If unfat
     * is also empty, the chain starts from 0.
     */
    private void bindBean(MoliHeartRateBean heartRateBean) {
        String format = getResources().getString(R.string.str_rate_fat);
        int strongfat = 0;
        if (heartRateBean.getUnfat().length() > 0) {
            strongfat = Integer.parseInt(heartRateBean.getUnfat());
        }
        fatInfoText.setText(buildSpanText(format, "减脂", strongfat));
        int power = strongfat;
        if (heartRateBean.getPower().length() > 0) {
            power = Integer.parseInt(heartRateBean.getPower());
        }
        powerInfoText.setText(buildSpanText(format, "耐力", power));
        int strong = power;
        if (heartRateBean.getStrong().length() > 0) {
            strong = Integer.parseInt(heartRateBean.getStrong());
        }
        strongInfoText.setText(buildSpanText(format, "超强", strong));
        // When the value holds several "_"-separated readings, only the last one is displayed.
        String heartrate = heartRateBean.getHeartrate();
        if (heartrate != null && heartrate.length() > 0) {
            String[] data = heartrate.split("_");
            if (data.length > 0) {
                 heartrate = data[data.length -1];
            }
        }
        // Only the digits are styled, not the "BPM" suffix. For example, "95BPM" gets the large
        // colour span over characters 0 to 2.
        String heartChar = heartrate + "BPM";
        heartRateSpanText = new SpannableStringBuilder(heartChar);
        int start = 0;
        int len = heartrate.length();
        int end = start + len;
        applySpan(colorArray.getResourceId(0, 1), heartRateSpanText, start, end, aty, 1);
        heartNumText.setText(heartRateSpanText);
        historyTimeText.setText(heartRateBean.getUploadtime());
    }

    /**
     * Converts num seconds into minutes and remaining seconds and fills the format with the label,
     * minutes and seconds, then styles both numbers. For example, 150 gives "2" and "30". Zero or
     * negative gives "0" and "0".
     */
    private SpannableStringBuilder buildSpanText(String format, String value, int num) {
        String minutes = "0";
        String second = "0";
        if (num > 0) {
            minutes = ((int) Math.floor(num / 60) + "");
            second = (num % 60 + "");
        }
        String text = String.format(format, value, minutes, second);
        heartRateSpanText = new SpannableStringBuilder(text);
        // Span positions come from the first occurrence of the minutes in the formatted text, and of
        // the seconds after the minutes.
        int start = text.indexOf(minutes);
        int len = minutes.length();
        int end = start + len;
        applySpan(colorArray.getResourceId(0, 1), heartRateSpanText, start, end, aty, 2);
        // Searching from the end of the minutes keeps equal numbers apart. With "0" and "0", the
        // second span lands on the second zero, not the first.
        start = text.indexOf(second, end);
        len = second.length();
        end = start + len;
        applySpan(colorArray.getResourceId(0, 1), heartRateSpanText, start, end, aty, 2);
        return heartRateSpanText;
    }

    /**
     * @param type 1：心率，2减脂
     */

    public void applySpan(int colorResId, SpannableStringBuilder spanText, int st, int ed, Context context, int type) {
        // The colour span is EXCLUSIVE_INCLUSIVE, so text appended at its end would take the
        // colour. The size spans are exclusive at both ends. A type other than 1 or 2 gets colour
        // only.
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), st, ed, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (type == 1) {
            spanText.setSpan(new TextAppearanceSpan(context, R.style.style_heart_rate_large), st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (type == 2) {
            spanText.setSpan(new TextAppearanceSpan(context, R.style.style_heart_rate_small), st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onDataReceived(Object object) {
        if (aty != null && aty instanceof MoliHeartRateDynamic) {
            // Only a PedometerHeartRateData event triggers a redraw. The event object itself is
            // not read: today's record is re-queried from storage and shown, without a new upload.
            if (object != null && object instanceof PedometerHeartRateData) {
                heartRate = (MoliHeartRate) PedometerDataManager.getExistingInstance().queryRecord(1, DateUtils.getTodayDate());
                if (heartRate == null) {
                } else {
                    MoliHeartRateBean heartRateBean = new MoliHeartRateBean();
                    String[] heartRateArray = heartRate.getHeartRates().split("_");
                    int heart = (heartRateArray == null || heartRateArray.length <= 0) ? 0 : Integer.parseInt(heartRateArray[heartRateArray.length - 1]);
                    heartRateBean.setHeartrate(heart + "");
                    heartRateBean.setUploadtime(heartRate.getDate());
                    List<String> ranges = PedometerDataManager.getExistingInstance().calculateHeartRateZones(heartRateArray, user.getMem_birth());
                    heartRateBean.setUnfat(ranges.get(0));
                    heartRateBean.setStrong(ranges.get(1));
                    heartRateBean.setPower(ranges.get(2));
                    bindBean(heartRateBean);
                }
            }
        }
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        ScrollUtils.setScrollView(this, (ScrollView) findViewById(R.id.scrollview));
        // Dims the window to half opacity. onDismiss restores it when the share dialog closes.
        MoliUtils.setWindowAlpha(aty, 0.5f);
        sharePopup.prepareShare(shareModel, 1);
        sharePopup.setShareListener(this);
        sharePopup.showGrid(2);
        sharePopup.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onMenu1Click() {
        super.onMenu1Click();
    }

    @Override
    public void onDismiss() {
        MoliUtils.setWindowAlpha(aty, 1f);
    }

    /**
     * Share outcomes from the dialog give no feedback on this screen.
     */
    @Override
    public void onResult(SHARE_MEDIA arg0) {
    }

    @Override
    public void onError(SHARE_MEDIA arg0, Throwable arg1) {
    }

    @Override
    public void onCancel(SHARE_MEDIA arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the UMeng share SDK so share flows that left the app can
        // complete.
        UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one in onResume, so analytics can pair the start and end of
        // each visit.
        MobclickAgent.onPageEnd("心率详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("心率详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the forwarder receiving that initWidget switched on when the band was
        // connected.
        BandDataForwarder.getInstance().setReceiving(false);
        BandDataForwarder.getInstance().addListener(null);
    }
}
