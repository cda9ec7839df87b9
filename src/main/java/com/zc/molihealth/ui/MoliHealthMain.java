/*
 * Runs the app's main screen: four bottom tabs each show a VTitleBarFragment, and step, heart-rate
 * and sleep data from the phone step service or a paired band are cached here and pushed to
 * whichever tab is showing. initData sets up push, the presenter, band hooks, today's stored
 * records, the step service and a partial wake lock, and initWidget then checks permissions and
 * starts the step upload. Phone counts arrive in onStepUpdate and band packets in
 * onPacketReceived; both write todaySteps, refresh currentFragment and forward values through
 * BandDataForwarder. currentFragment is set only by showFragment, and the data updates and the
 * title-bar animations rely on it. A first back press slides in an exit tip, and a second press
 * within 2000 ms reports steps or exits.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.KJActivityStack;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.PreferenceHelper;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.R;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.BandDataForwarder;
import com.zc.molihealth.base.stepcounter.db.StepCounterManager;
import com.zc.molihealth.base.stepcounter.service.StepService;
import com.zc.molihealth.base.stepcounter.service.StepServiceManager;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRate;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometer;
import com.zc.molihealth.calrovia.equipment.bean.MoliSleepAnalyzeResult;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.service.CommonService;
import com.zc.molihealth.ui.callback.BleDataListener;
import com.zc.molihealth.ui.bean.MoliStepProgress;
import com.zc.molihealth.ui.presenter.StepDataCallback;
import com.zc.molihealth.ui.presenter.StepDataPresenter;
import com.zc.molihealth.ui.view.ProgressCallback;
import com.zc.molihealth.ui.fragment.CircleIndexFragment;
import com.zc.molihealth.ui.fragment.HealthDataFragment;
import com.zc.molihealth.ui.fragment.MainFragment;
import com.zc.molihealth.ui.fragment.PersonalManager;
import com.zc.molihealth.ui.fragment.VTitleBarFragment;
import com.zc.molihealth.utils.AnimationHelper;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for popup dismissal, share results, step-service callbacks, band packets
 * and presenter results, so all of these arrive on this one activity instance.
 */
public class MoliHealthMain extends KJActivity implements
        PopupWindow.OnDismissListener, UMShareListener, StepServiceManager.StepCallback, BleDataListener, ProgressCallback{
    private static final String TAG="MoliHealthMain";
    /**
     * Each tab button is bound with click = true, so its taps reach widgetClick; loadFragment also
     * checks these buttons so the bar matches the tab shown.
     */
    @BindView(id = R.id.bottombar_content1, click = true)
    private RadioButton bottomButton1;
    @BindView(id = R.id.bottombar_content2, click = true)
    private RadioButton bottomButton2;
    @BindView(id = R.id.bottombar_content3, click = true)
    private RadioButton bottomButton3;
    @BindView(id = R.id.bottombar_content4, click = true)
    private RadioButton bottomButton4;
    /**
     * Sends step uploads; results come back through onDataLoaded, showProcess and onCountError
     * because this activity is passed to it as the view.
     */
    private StepDataCallback presenter;
    /**
     * Holds the day stamp and day step count that onStepUpdate compares against the clock to
     * trigger the end-of-day upload.
     */
    private MoliStepProgress stepProgress;
    private MoliPedometer pedometer;
    private MoliHeartRate heartRate;
    private MoliSleepAnalyzeResult sleepResult;
    private CustomBroadcastReceiver receiver;
    /**
     * Acquired in initData, re-acquired in onResume and onPause when not held, and released only
     * in onDestroy.
     */
    private PowerManager.WakeLock wl;
    /**
     * Request code for checkPermissions; being a constant final int, it can serve as the case
     * label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;

    private VTitleBarFragment mainFragment;
    private VTitleBarFragment healthDataFragment;
    private VTitleBarFragment circleFragment;
    private VTitleBarFragment personalFragment;
    private VTitleBarFragment currentFragment;
    /**
     * Tab requested by the "id" extra of a new intent; -1 means none. 2, 3 and 4 select those tabs
     * and any other value selects the main tab.
     */
    private int pendingFragmentId = -1;
    /**
     * Latest step count, written by onStepUpdate from the phone or by updateStepsFromData from
     * band packets.
     */
    private int todaySteps = 0;
    /**
     * The 10-character day of the last end-of-day upload; it starts null, so the first day's
     * upload is never blocked.
     */
    private String lastEndOfDayUpload;

    /**
     * 退出应用
     */
    private boolean exitPending;
    private int pendingValue = 0;
    private String pendingMessage = "";
    /**
     * Title bar height in pixels, used as the slide distance in both exit-tip animations.
     */
    float titleBarHeight;

    public StepDataCallback getPresenter() {
        return presenter;
    }
    /**
     * Returns whichever count was written last, phone or band.
     */
    public int getTodaySteps(){
        return todaySteps;
    }

    public MoliHeartRate getHeartRate(){
        return heartRate;
    }


    @Override
    public void setRootView() {
        setContentView(R.layout.aty_main);
    }

    /**
     * Runs before the widgets exist; the stored health data is cleared before any band hooks or
     * queries run.
     */
    @Override
    public void initData() {
        super.initData();
        JPushInterface.init(getApplicationContext());
        JPushInterface.resumePush(getApplicationContext());
        titleBarHeight = getResources().getDimension(R.dimen.titlebar_height);
        // This activity is passed as the presenter's callback target, so upload results come back
        // to onDataLoaded.
        presenter = new StepDataPresenter(aty, this);
        // 清除数据库中数据
        PedometerDataManager.getExistingInstance().clearHealthData();
        BandDataForwarder.init(aty);
        // Registering this activity lets the band callbacks declared in BleDataListener reach
        // onPacketReceived and onStateChanged.
        CalroviaDeviceManager.peekInstance().setDataView(this);
        List<LsDeviceInfo> lsList = CalroviaDeviceManager.peekInstance()
                .getPairedDevices();
        // Only the first paired device is used. With no paired device, pedometer, heartRate and
        // sleepResult stay null and todaySteps stays 0.
        if (lsList != null && lsList.size() > 0) {
            LsDeviceInfo deviceInfo = lsList.get(0);
            CalroviaDeviceManager.peekInstance().setDataReceiving(deviceInfo,
                    true);
            // The first argument of queryRecord selects the record kind, as the casts show: 0
            // gives a MoliPedometer, 1 a MoliHeartRate, 2 a list of sleep results.
            pedometer = (MoliPedometer) PedometerDataManager.getExistingInstance()
                    .queryRecord(0, DateUtils.getCurrentTime());
            if (pedometer != null) {
                todaySteps = pedometer.getWalkSteps();
            }
            // 心率
            heartRate =(MoliHeartRate) PedometerDataManager
                    .getExistingInstance().queryRecord(1, DateUtils.getCurrentTime());
            // 睡眠
            ArrayList<MoliSleepAnalyzeResult> sleepResultList = (ArrayList<MoliSleepAnalyzeResult>) PedometerDataManager
                    .getExistingInstance().queryRecord(2, DateUtils.getCurrentTime());
            // Only the first sleep result is kept; an empty list leaves sleepResult null.
            if (sleepResultList != null && sleepResultList.size() > 0) {
                sleepResult = sleepResultList.get(0);
            }
        }
        // The service is bound and this activity is set as its callback before counting starts;
        // onStateChanged repeats the same three calls.
        StepServiceManager.peekInstance().bindService();
        StepServiceManager.peekInstance().setCallback(this);
        StepServiceManager.peekInstance().setRunning(true);
        // 保持在后台一直运行（锁屏也会运行）
        // 1、获取电源管理器对象
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
        wl.acquire();
    }

    @Override
    protected void onDestroy() {
        // The wake lock is released and the step counter stopped only here, so both stay active
        // while the activity lives in the background.
        super.onDestroy();
        if (wl != null) {
            wl.release();
        }
        StepCounterManager.stop();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Permissions are requested before CommonService starts and before the step data is
        // loaded.
        checkPermissions();
        // 启动服务
        Intent intent = new Intent(aty,
                CommonService.class);
        startService(intent);
        initStepData();
    }

    /**
     * Gets the day's step count from uploadSteps, stamps it with the current time and asks the
     * step service for its count. todaySteps is reset to 0 here, replacing any value set from the
     * stored pedometer record.
     */
    private void initStepData() {
            int day_step = PedometerDataManager.getExistingInstance()
                    .uploadSteps(aty, presenter);
            stepProgress = new MoliStepProgress();
            todaySteps = 0;
            stepProgress.setDay_step(day_step);
            stepProgress.setTodayTime(DateUtils
                    .getCurrentTime());
            StepServiceManager.peekInstance().requestSteps();
            // Users whose source is null or "1" get no type-1 upload; every other source uploads
            // the day count with a null date.
            if(UserUtils.getUser(aty).getSource() != null && !UserUtils.getUser(aty).getSource().equals("1")){
                presenter.uploadSport(stepProgress.getDay_step(),"android",1,null);
            }
    }

    /**
     * The flag defaults to true, so a key never written counts as a first open. It is set to false
     * before the guide starts, so each key shows its guide at most once. The key itself goes to
     * the guide as "fragment_type".
     */
    private void showGuideIfFirst(String key){
        boolean isFirstOpen = PreferenceHelper.readBoolean(aty,"MoliHealthMain",key,true);
        Intent newIntent = new Intent();
        if (isFirstOpen) {
            PreferenceHelper.write(aty,"MoliHealthMain",key,false);
            //跳转到引导页
            newIntent.setClass(aty,MoliMaskNavigation.class);
            newIntent.putExtra("fragment_type",key);
            showActivity(aty,newIntent);
        }
    }

    /**
     * The first tap on a tab creates its fragment; later taps reuse it. Tabs 1 and 2 are then
     * refreshed from the cached todaySteps, heartRate and sleepResult, while tabs 3 and 4 are
     * shown as they are. AppContext.currentTab is set to 1 through 4 to match.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        case R.id.bottombar_content1: {
            AppContext.currentTab = 1;
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                showFragment(mainFragment);
            } else {
                showFragment(mainFragment);
                ((MainFragment) mainFragment).setStepText(todaySteps+"步");
            }
            showGuideIfFirst("fristOpen_MainFragment");
            break;
        }
        case R.id.bottombar_content2: {
            AppContext.currentTab = 2;
            if (healthDataFragment == null) {
                healthDataFragment = new HealthDataFragment();
                showFragment(healthDataFragment);
            } else {
                showFragment(healthDataFragment);
                ((HealthDataFragment) healthDataFragment).updateStepProgress(todaySteps);
                ((HealthDataFragment) healthDataFragment).updateHeartRate(heartRate);
                ((HealthDataFragment) healthDataFragment).updateSleep(sleepResult);
            }
            showGuideIfFirst("fristOpen_HealthDataFragment");
            break;
        }
        case R.id.bottombar_content3: {
            AppContext.currentTab = 3;
            if (circleFragment == null) {
                circleFragment = new CircleIndexFragment();
                showFragment(circleFragment);
            } else {
                showFragment(circleFragment);
            }
            showGuideIfFirst("fristOpen_CircleIndexFragment");
            break;
        }
        case R.id.bottombar_content4: {
            AppContext.currentTab = 4;
            if (personalFragment == null) {
                personalFragment = new PersonalManager();
                showFragment(personalFragment);
            } else {
                showFragment(personalFragment);
            }
            showGuideIfFirst("fristOpen_PersonalManager");
            break;
        }
        default:
            break;
        }
    }

    /**
     * Opens the tab named by pendingFragmentId and checks its radio button. The id is copied to
     * AppContext.currentTab unchanged, so an id of 7 sets currentTab to 7 while the main tab is
     * shown. Only the main-tab branch runs the first-open guide.
     */
    @Override
    public void loadFragment() {
        super.loadFragment();
        AppContext.currentTab = pendingFragmentId;
        if (pendingFragmentId == 2) {
            bottomButton2.setChecked(true);
            if (healthDataFragment == null) {
                healthDataFragment = new HealthDataFragment();
                showFragment(healthDataFragment);
            } else {
                showFragment(healthDataFragment);
            }
        } else if (pendingFragmentId == 3) {
            bottomButton3.setChecked(true);
            if (circleFragment == null) {
                circleFragment = new CircleIndexFragment();
                showFragment(circleFragment);
            } else {
                showFragment(circleFragment);
            }
        } else if (pendingFragmentId == 4) {
            bottomButton4.setChecked(true);
            if (personalFragment == null) {
                personalFragment = new PersonalManager();
                showFragment(personalFragment);
            } else {
                showFragment(personalFragment);
            }
        } else {
            bottomButton1.setChecked(true);
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                showFragment(mainFragment);
            } else {
                showFragment(mainFragment);
            }
            showGuideIfFirst("fristOpen_MainFragment");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only the id is stored here; the tab switch happens in onResume, after the activity is
        // back in the foreground.
        pendingFragmentId = intent.getIntExtra("id", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-takes the wake lock when the system or another path has let it go while paused.
        if (wl != null && !wl.isHeld()) {
            wl.acquire();
        }
        MoliUtils.killIfSignMissing(aty);
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // The id is reset to -1 after loading, so a later resume without a new intent keeps the
        // current tab.
        if (pendingFragmentId != -1) {
            loadFragment();
            pendingFragmentId = -1;
        }

        // A non-empty "login_activity" preference makes the account-change dialog show on every
        // resume until the value is cleared.
        String isLogin = PreferenceHelper.readString(aty,"MoliUserLogin","login_activity");
        if(isLogin!=null&&isLogin.length()>0){
            MoliUtils.showAccountChangeDialog(isLogin,aty);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        // The lock is acquired again on pause, so the CPU stays awake while the activity is in the
        // background.
        if (!wl.isHeld()) {
            wl.acquire();
        }

    }

    /**
     * currentFragment is recorded before the swap, so step updates and animations target the new
     * tab.
     */
    public void showFragment(VTitleBarFragment fragment) {
        currentFragment = fragment;
        super.changeFragment(R.id.main_content, fragment);
    }

    @Override
    public void onDismiss() {
        // Sets the window alpha back to fully opaque once a popup closes.
        MoliUtils.setWindowAlpha(this, 1.0f);
    }

    public VTitleBarFragment getCurrentFragment() {
        return currentFragment;
    }
    /**
     * Reverses animateInFragment. The title bar and content only become visible again in
     * onAnimationEnd of the tip bar animation, so they never show alongside the tip mid-slide.
     * This requires currentFragment to be set and its titleBarLayout, titleTextContainer and exitTipText views
     * to exist.
     */
    private void animateOutFragment(){
        Animation animation = AnimationHelper.createTranslateAnimation(0f,0f,titleBarHeight,0f,300);
        currentFragment.titleBarLayout.startAnimation(animation);
        currentFragment.titleTextContainer.startAnimation(animation);
        Animation tipAnimation = AnimationHelper.createTranslateAnimation(0f,0f,0f,titleBarHeight,300);
        tipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentFragment.exitTipText.setVisibility(View.GONE);
                currentFragment.titleBarLayout.setVisibility(View.VISIBLE);
                currentFragment.titleTextContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        currentFragment.exitTipText.startAnimation(tipAnimation);
    }

    /**
     * INVISIBLE keeps the title bar's layout space while it slides down by titleBarHeight over 300
     * ms, and the exit tip slides up from titleBarHeight to its place. Like animateOutFragment, it
     * needs currentFragment and its three views to exist.
     */
    private void animateInFragment(){
        currentFragment.exitTipText.setVisibility(View.VISIBLE);
        currentFragment.titleBarLayout.setVisibility(View.INVISIBLE);
        currentFragment.titleTextContainer.setVisibility(View.INVISIBLE);
        Animation animation = AnimationHelper.createTranslateAnimation(0f,0f,0f,titleBarHeight,300);
        currentFragment.titleBarLayout.startAnimation(animation);
        currentFragment.titleTextContainer.startAnimation(animation);
        Animation tipAnimation = AnimationHelper.createTranslateAnimation(0f,0f,titleBarHeight,0f,300);
        currentFragment.exitTipText.startAnimation(tipAnimation);
    }

    /**
     * Runs 2000 ms after a first back press when no second press came. It clears the pending flag
     * and slides the tip back out.
     */
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending=false;
            animateOutFragment();
        }
    };
    /**
     * Bound to the main looper, so exitRunnable runs on the UI thread, where the views it animates
     * live.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is always consumed by returning true; every other key goes to the
        // superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 s sets the flag and posts the runnable; a press at 1.5 s
            // cancels it and reports steps. A press at 2.5 s finds the flag already cleared and
            // starts over as a first press.
            if(exitPending){
                uiHandler.removeCallbacks(exitRunnable);
                exitPending=false;
                reportStepsOnExit();
            }else{
                exitPending=true;
                animateInFragment();
                uiHandler.postDelayed(exitRunnable,2000);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Collects every one of the six permissions not yet granted into perRequest and asks for them
     * all in one dialog under permissionRequestCode. When all are granted, nothing is requested.
     */
    private void checkPermissions() {
        List<String> neededPermissions = new ArrayList<>();
        List<String> perRequest = new ArrayList<>();
        boolean isAllGranted;
        isAllGranted = addPermission(perRequest, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!isAllGranted) {
            neededPermissions.add("GPS");
        }
        isAllGranted = addPermission(perRequest, android.Manifest.permission.READ_CONTACTS);
        if(!isAllGranted){
            neededPermissions.add("Read Contacts");
        }
        isAllGranted = addPermission(perRequest, android.Manifest.permission.WRITE_CONTACTS);
        if(!isAllGranted){
            neededPermissions.add("Write Contacts");
        }
        isAllGranted = addPermission(perRequest, android.Manifest.permission.GET_ACCOUNTS);
        if(!isAllGranted){
            neededPermissions.add("Get Accounts");
        }
        isAllGranted = addPermission(perRequest, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if(!isAllGranted){
            neededPermissions.add("Read");
        }
        isAllGranted = addPermission(perRequest, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(!isAllGranted){
            neededPermissions.add("Write");
        }
        if (perRequest.size()>0) {
            if (neededPermissions.size()>0) {
                ActivityCompat.requestPermissions(aty,
                        perRequest.toArray(new String[perRequest.size()]), permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(aty,
                        perRequest.toArray(new String[perRequest.size()]), permissionRequestCode);
            }
        }
    }
    /**
     * Adds the permission to the list when it is not granted. It returns false only when it is not
     * granted and no rationale is to be shown; granted permissions, and ungranted ones with a
     * rationale, return true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // Each of the six permissions starts as granted and is then overwritten by the
                // actual result. Any permission left out of this request therefore counts as
                // granted. The loop expects permissions and grantResults to have the same length.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // The result is forwarded to the share SDK so it can finish a share and call onResult,
        // onError or onCancel on this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Toasts share success; onError and onCancel below toast failure and cancellation.
        ViewInject.toast(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ViewInject.toast(this, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ViewInject.toast(this, "分享取消");
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void onCountError(int errorType, String tag, String message) {

    }

    @Override
    public void onDataLoaded(Object result, int MethodType) {
        // Only a MoliStepProgress result is used: its month count is copied into the static
        // StepService.progress, shared with the step service.
        if (result instanceof MoliStepProgress) {
            MoliStepProgress res = (MoliStepProgress) result;
            StepService.progress.setMonth_step(res.getMonth_step());
        } else if (result instanceof String) {
        }
    }

    @Override
    public void onCountChanged(int step) {
        // Only a value of exactly 1 exits the app; any other value is ignored.
        if (step == 1) {
            exitApp();
        }
    }

    @Override
    public void onStateChanged(String oldState, String newState, boolean needReconnect) {
        // When no reconnect is needed, the step service is bound and started again with the same
        // calls initData uses.
        if (!needReconnect) {
            StepServiceManager.peekInstance().bindService();
            StepServiceManager.peekInstance().setCallback(this);
            StepServiceManager.peekInstance().setRunning(true);
        }
    }

    @Override
    public void onPacketReceived(Object results, PacketProfile action, String mac) {
        // Each packet's results are cast to the type for its profile, so a mismatched payload
        // throws ClassCastException. Device info is only saved; the measurement, heart-rate, sleep
        // and statistics packets are saved and then passed to onDataReceived for display.
        switch (action) {
            case PEDOMETER_DEVIE_INFO: {
                PedometerInfo pedometerInfo = (PedometerInfo) results;
                PedometerDataManager.getExistingInstance().savePedometerInfo(
                        pedometerInfo);
                break;
            }
            // Daily and hourly packets both carry a list of PedometerData and are handled the same
            // way.
            case DAILY_MEASUREMENT_DATA:
            case PER_HOUR_MEASUREMENT_DATA: {
                List<PedometerData> pedometerDataList = (List<PedometerData>) results;
                PedometerDataManager.getExistingInstance().savePedometerData(
                        pedometerDataList);
                onDataReceived(results);
                break;
            }
            case HEART_RATE_DATA: {
                PedometerHeartRateData pedometerHeartRateData = (PedometerHeartRateData) results;
                PedometerDataManager.getExistingInstance().saveHeartRateData(
                        pedometerHeartRateData);
                onDataReceived(results);
                break;
            }
            case SLEEP_DATA: {
                PedometerSleepData pedometerSleepData = (PedometerSleepData) results;
                PedometerDataManager.getExistingInstance().saveSleepData(
                        pedometerSleepData);
                onDataReceived(results);
                break;
            }
            case HEART_RATE_STATISTICS: {
                PedometerHeartRateStatisticsData pedometerHeartRateStatisticsData = (PedometerHeartRateStatisticsData) results;
                PedometerDataManager.getExistingInstance()
                        .saveHeartRateStatistics(
                                pedometerHeartRateStatisticsData);
                onDataReceived(results);
                break;
            }
            case SWIMMING_LAPS: {
                SwimmingData data = (SwimmingData) results;
                break;
            }
            case BLOOD_OXYGEN_DATA:
                PedometerOxygen pedometerOxygen = (PedometerOxygen) results;
                break;
            case RUNNING_HEART_RATE_DATA: {
                PedometerHeartRateData pedometerHeartRateData = (PedometerHeartRateData) results;
                break;
            }
            case RUNNING_STATUS_DATA: {
                PedometerRunningStatus runningData = (PedometerRunningStatus) results;
                break;
            }
            case RUNNING_CALORIE_DATA: {
                PedometerRunningCalorieData data = (PedometerRunningCalorieData) results;
                break;
            }
            default:
                break;
        }
    }


    /**
     * The device id is sent when a Calrovia device is connected and "android" otherwise. A null
     * source skips the upload, as in the null-checked calls elsewhere.
     */
    private void reportStepsOnExit() {
        // A source of "1" exits at once. Any other non-null source starts a type-0 upload with
        // todaySteps, and this method does not exit in that case.
        if (UserUtils.getUser(aty).getSource() != null && !UserUtils.getUser(aty).getSource()
                .equals("1")) {
            if (presenter != null) {
                presenter.uploadSport(todaySteps,
                        CalroviaDeviceManager.peekInstance().isConnected() ? CalroviaDeviceManager
                                .peekInstance().getDeviceInfo().getDeviceId() : "android",
                        0,
                        null);
            }

        } else {
            exitApp();
        }
    }

    @Override
    public void onStepUpdate(String steps) {
        if (!CalroviaDeviceManager.peekInstance().isConnected()) {
            // Phone step counts are used only while no Calrovia device is connected; otherwise
            // band packets own todaySteps. The text must be a plain integer, or parseInt throws
            // NumberFormatException.
            todaySteps = Integer.parseInt(steps);
            if (currentFragment instanceof MainFragment) {
                ((MainFragment) currentFragment).setStepText(steps + "步");
            } else if (currentFragment instanceof HealthDataFragment) {
            }

            // Cuts the current time to 16 characters, and the first 10 of them are treated as the
            // day.
            String currentDay = DateUtils.getCurrentTime().substring(0, 16);
            if (stepProgress != null) {
                String day = stepProgress.getTodayTime();
                // When the stored day differs from today, the stamp is moved to now, so the
                // end-of-day check below looks at today's 23:59.
                if (day != null && !day.substring(0, 10).equals(currentDay.substring(0, 10))) {
                    stepProgress.setTodayTime(DateUtils.getCurrentTime());
                    day = stepProgress.getTodayTime();
                }
                // The current time cut to 16 characters is compared with the stored day's first 10
                // characters plus " 23:59". The end-of-day upload (type 2) therefore fires once,
                // during the 23:59 minute of the day held in stepProgress. getCurrentTime must
                // return at least 16 characters, or substring throws.
                if (day != null && currentDay.equals(day.substring(0, 10) + " 23:59")
                        && !day.substring(0, 10).equals(lastEndOfDayUpload)) {
                    if (UserUtils.getUser(aty).getSource() != null
                            && !UserUtils.getUser(aty).getSource()
                            .equals("1")) {
                        presenter.uploadSport(todaySteps, "android",
                                2, stepProgress.getTodayTime().substring(0,
                                        10) + " 23:59");
                        // The day is recorded before the counters are reset, so further updates
                        // during the same 23:59 minute find it equal and skip the upload. The day
                        // and initial step counts then go to 0 and the service is asked to report
                        // steps.
                        lastEndOfDayUpload = day.substring(0, 10);
                        stepProgress.setDay_step(0);
                        stepProgress.setIniStepCount(0);
                        StepServiceManager.peekInstance().reportSteps();
                    }
                }
            }
            // Forwards the raw step text with type 1; this happens only while no band is
            // connected.
            BandDataForwarder.getInstance().sendData(steps,1);
        }
    }

    /**
     * Uses the walk steps of the last record in the list; with one record that is index 0, and
     * with 3 hourly records it is index 2. An empty list throws IndexOutOfBoundsException. The
     * count is then shown on the main or health tab and forwarded as type 1.
     */
    public void updateStepsFromData(Object results) {
        List<PedometerData> pedometerDataList = (List<PedometerData>) results;
        if (pedometerDataList.size() > 1) {
            todaySteps = pedometerDataList.get(pedometerDataList.size()-1).getWalkSteps();
        } else {
            todaySteps = pedometerDataList.get(0).getWalkSteps();
        }
        if (currentFragment instanceof MainFragment) {
            ((MainFragment) currentFragment).setStepText(todaySteps+"步");
        } else if (currentFragment instanceof HealthDataFragment) {
            ((HealthDataFragment) currentFragment).updateStepProgress(todaySteps);
        }
        BandDataForwarder.getInstance().sendData(todaySteps,1);
    }

    public void onDataReceived(final Object results) {
        // Band packets may arrive off the UI thread, so all fragment updates are posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Step lists update the main and health tabs. Heart-rate, heart-rate statistics
                // and sleep packets update only the health tab, and other tabs get no view update.
                if (currentFragment instanceof MainFragment) {
                    if (results instanceof List) {
                        updateStepsFromData(results);
                    }
                } else if (currentFragment instanceof HealthDataFragment) {
                    if (results instanceof List) {
                        updateStepsFromData(results);
                    } else if (results instanceof PedometerHeartRateData
                            || results instanceof PedometerHeartRateStatisticsData) {
                        ((HealthDataFragment) currentFragment)
                                .updateHeartRate(results);
                    } else if (results instanceof PedometerSleepData) {
                        ((HealthDataFragment) currentFragment)
                                .updateSleep(results);
                    }
                }
                // Forwarding happens whatever tab is shown. todaySteps is the value
                // updateStepsFromData just set, or the previous value when another tab is showing.
                // Heart-rate packets are forwarded whole as type 2.
                if(results instanceof List){
                    BandDataForwarder.getInstance().sendData(todaySteps+"",1);
                }
                else if(results instanceof PedometerHeartRateData){
                    BandDataForwarder.getInstance().sendData(results,2);
                }
            }
        });
    }

    /**
     * The step service and Calrovia device are stopped and released before the activity stack is
     * cleared, so no callbacks reach a finished activity.
     */
    public void exitApp() {
        // Counting stops before the service is stopped, and the band is released before the step
        // counter halts and the activity stack exits.
        StepServiceManager.peekInstance().setRunning(false);
        StepServiceManager.peekInstance().stopService();
        CalroviaDeviceManager.peekInstance().stopOmronMeasurement();
        CalroviaDeviceManager.peekInstance().release();
        StepCounterManager.stop();
        KJActivityStack.create().appExit(aty);
    }

}
