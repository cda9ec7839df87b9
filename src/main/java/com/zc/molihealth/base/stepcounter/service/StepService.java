/*
 * Runs as a service that counts steps and keeps a notification showing the day's total. Steps come
 * either from the hardware step detector sensor, one event per step, or, on older systems or when
 * that sensor is absent, from a StepDetector on the accelerometer; both paths feed the static
 * StepDetector.stepCount, mirrored in currentStep. onCreate loads today's stored steps into the
 * static progress, builds the notification, registers sensors on a separate thread and starts a
 * timer whose finish saves the count and starts the next one; screen and shutdown broadcasts also
 * trigger saves. Clients bind and exchange Messages: MSG_REGISTER sets the notification flag and
 * replies with the total, MSG_UPDATE zeroes the live count, MSG_NOTIFY refreshes the notification.
 */
package com.zc.molihealth.base.stepcounter.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zc.molihealth.R;
import com.zc.molihealth.base.stepcounter.util.CountTicker;
import com.zc.molihealth.base.stepcounter.db.StepCounterManager;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.ui.bean.MoliStepProgress;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;

import java.util.Calendar;
import java.util.List;

/**
 * The type Step dector service.
 *
 *
 */
public class StepService extends Service implements SensorEventListener {

    public static final int MSG_REGISTER = 0;
    public static final int MSG_UPDATE = 1;
    public static final int MSG_STOP = 2;
    public static final int MSG_SYNC = 3;
    public static final int MSG_NOTIFY=4;
    /**
     * Static state holding today's stored total from initProgress and the base count that
     * saveStepData adds the live count to.
     */
    public static MoliStepProgress progress = null;
    /**
     * Static timer length, set to 60 s after screen off and 30 s after unlock; a change only
     * applies when startTimer builds the next StepTimer.
     */
    private static int INTERVAL_MS = 30 * 1000;
    /**
     * Stays -1 until the hardware step detector is registered, then 1; onSensorChanged treats mode
     * 0 as a cumulative counter reading and mode 1 as one event per step.
     */
    private static int sensorMode = -1;
    private Messenger messenger = new Messenger(new MessageHandler());
    private NotificationManager notificationManager;
    private int currentStep = 0;
    private SensorManager sensorManager;
    private StepDetector stepDetector;
    private PowerManager.WakeLock wakeLock;
    private NotificationCompat.Builder notificationBuilder;
    private BroadcastReceiver screenReceiver;
    private int notifiedStep=0;
    private RemoteViews notificationViews;
    private StepTimer timer;
    /**
     * Set from the client's isShowNoti flag; true removes the notification, false rebuilds it.
     */
    private boolean showNotification=false;
    /**
     * Once a time tick finds this service among the running services it stays true, and no later
     * tick restarts the service.
     */
    boolean serviceRunning = false;
    /**
     * Called after every step and on client requests, so the whole notification is rebuilt each
     * time unless the flag asks for removal, in which case foreground state is dropped and the
     * posted notification cancelled.
     */
    private void updateNotification(){
        if(showNotification){
            stopForeground(true);
            if (notificationManager != null) {
                notificationManager.cancel(R.string.app_name);
            }
        }else {
            showNotification();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Created before updateNotification, which writes the step text into these views.
        notificationViews = new RemoteViews(this.getPackageName(), R.layout.notie_custom);
        registerScreenReceiver();
        // Must run before updateNotification, since showNotification adds progress's day total to
        // the live count.
        initProgress();
        updateNotification();
        // Sensor registration, including the wake lock, runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startStepDetector();
            }
        }).start();
        startTimer();

    }

    private void initProgress() {
        // Requires PedometerDataManager to have been created elsewhere; the stored day total
        // becomes the base that notifications add the live count to.
        PedometerDataManager.getExistingInstance().clearHealthData();
        StepService.this.progress = new MoliStepProgress();
        int step_count = PedometerDataManager.getExistingInstance().getTodaySteps();
        StepService.this.progress.setDay_step(step_count);
        StepService.this.progress.setTodayTime(DateUtils.getCurrentDateTime());
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_TIME_TICK);
        screenReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every branch except the time tick saves the current count; screen off and unlock
                // also switch the next timer's length between 60 s and 30 s.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.e("StepService", "screen on");
                    saveStepData();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Log.e("StepService", "screen off");
                    saveStepData();
                    INTERVAL_MS = 60 * 1000;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    Log.e("StepService", "screen unlock");
                    saveStepData();
                    INTERVAL_MS = 30 * 1000;
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    //保存数据
                    Log.e("StepService", " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                    saveStepData();
                }else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    //保存数据
                    Log.e("StepService", " receive ACTION_SHUTDOWN");
                    saveStepData();
                } else if(Intent.ACTION_TIME_TICK.equals(action)){
                    // Runs on each minute tick; the loop sets serviceRunning when this class is
                    // listed, and only while it is still false is the service started again.
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo node: serviceList
                         ) {
                        if ("com.zc.molihealth.base.stepcounter.service.StepService".equals(node.service.getClassName())) {
                            serviceRunning = true;
                        }
                    }

                    if(!serviceRunning){
                        Intent i = new Intent(context,StepService.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(i);
                    }
                }

            }
        };
        registerReceiver(screenReceiver, filter);
    }

    private void startTimer() {
        timer = new StepTimer(INTERVAL_MS, 1000);
        timer.start();
    }

    private void showNotification() {


        // Example: a stored day total of 3000 and 250 live steps show 3250; without progress only
        // the live count is shown.
        int allStep = StepDetector.stepCount;
        if (StepService.progress != null) {
            allStep = StepService.progress.getDay_step() + StepDetector.stepCount;
        }

        int cal;
        String stepNotice = "";
        int stepEnd = 0;

        stepNotice = getResources().getString(R.string.str_notice_step);
        String text = "" + allStep;
        stepNotice = String.format(stepNotice, text);
        // The colour span runs from index 10 to the first "步", so the formatted resource text must
        // contain that character at index 10 or later; otherwise setSpan rejects the range.
        stepEnd = stepNotice.indexOf("步");
        SpannableString styledStepNotice = new SpannableString(stepNotice);
        styledStepNotice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.notic_step)), 10, stepEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledStepNotice.setSpan(new RelativeSizeSpan(1.0f), 10, stepEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notificationViews.setTextViewText(R.id.tv_step_count, styledStepNotice);

        int mAllStep = allStep;
        // The string of an int is never empty, so this only checks that progress exists; the month
        // total is then added before conversion.
        if(StepService.progress != null && ("" + StepService.progress.getMonth_step()).length() >0){
            mAllStep = allStep + StepService.progress.getMonth_step();
        }
        cal = MoliUtils.convertStepsToFlow(mAllStep);

        String flowNotice = getResources().getString(R.string.str_notice_flow);
        String flowText = "" + cal;
        flowNotice = String.format(flowNotice, flowText);
        int flowEnd = flowNotice.length();
        SpannableString styledFlowNotice = new SpannableString(flowNotice);
        styledFlowNotice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.notic_flow)), 8, flowEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledFlowNotice.setSpan(new RelativeSizeSpan(1.0f), 8, flowEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notificationViews.setViewVisibility(R.id.tv_flow_info, View.GONE);
        notificationViews.setTextViewText(R.id.tv_flow_info, styledFlowNotice);

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.moli_icon_logo)//设置状态栏icon
                .setTicker("示例计步")//首次进入时,显示效果
                .setContent(notificationViews);//设置自定义view
        Notification notification = notificationBuilder.build();

        // Posting with the same id through startForeground and notify keeps a single notification
        // that later calls replace.
        startForeground(R.string.app_name, notification);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置通知的事件消息
        notificationManager.notify(R.string.app_name, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The second argument is the flags parameter, so the restart policy is whatever the
        // superclass returns, not this constant.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void startStepDetector() {
        Log.e("StepService", "startStepDetector: --");
        // On a repeat call an earlier accelerometer detector is unregistered first, so it does not
        // keep counting alongside the new one.
        if (sensorManager != null && stepDetector!=null) {
            sensorManager.unregisterListener(stepDetector);
            sensorManager = null;
            stepDetector = null;
        }
        acquireWakeLock(StepService.this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // API 19 is where the step detector sensor type exists; below it the accelerometer path is
        // used.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            registerCountSensor();
        } else {
            registerAccelerometer();
        }
    }

    private void registerCountSensor() {
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);//步数
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Without a hardware step detector the service falls back to the accelerometer, leaving
        // sensorMode at -1 and counting through StepDetector instead.
        if (detector != null) {
            sensorMode = 1;
            Log.e("StepService", "detector");
            sensorManager.registerListener(StepService.this, detector, SensorManager.SENSOR_DELAY_UI);
        } else {
            Log.e("StepService", "Count sensor not available!");
            registerAccelerometer();
        }
    }

    private void registerAccelerometer() {
        stepDetector = new StepDetector(this);
        Sensor accel = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, accel, SensorManager.SENSOR_DELAY_UI);
        // Each detected step copies the shared count into currentStep before refreshing the
        // notification.
        stepDetector.setListener(new StepDetector.StepListener() {

            @Override
            public void onStep() {
                currentStep = StepDetector.stepCount;
                updateNotification();
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Mode 0 copies an absolute reading; mode 1 adds one per detector event. In both, the
        // shared count and currentStep end equal.
        if (sensorMode == 0) {
            currentStep = (int) event.values[0];
            StepDetector.stepCount = currentStep;
        } else if (sensorMode == 1) {
            StepDetector.stepCount = StepDetector.stepCount + 1;
            currentStep = StepDetector.stepCount;
        }
        Log.e("StepService", "===========totalStep = " + currentStep);
        updateNotification();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void saveStepData() {
        //这里要加上，每次保存时候的步数
        int allSteps = 0;
        if (StepService.progress != null) {
            // Example: a base count of 0 and 120 live steps save 120, with notifiedStep as the
            // second value.
            allSteps = StepService.progress.getIniStepCount();
        }
        allSteps = allSteps + currentStep;
        PedometerDataManager.getExistingInstance().saveDailySteps(allSteps,notifiedStep);
        // Assumes getCurrentDateTime starts with a 10-character date, a space and HH:mm, so its
        // first 16 characters match current date + " 23:59". The reset happens only if a save runs
        // during that minute of the current day.
        if (DateUtils.getCurrentDateTime().substring(0, 16).equals(DateUtils.getCurrentDateTime().substring(0, 10) + " 23:59")) {
            // Zeroes the stored record, the day total, the base count and both live counters, and
            // restamps the day.
            PedometerDataManager.getExistingInstance().saveDailySteps(0, 0);
            StepService.progress.setDay_step(0);
            StepService.progress.setIniStepCount(0);
            StepService.progress.setTodayTime(DateUtils.getCurrentDateTime());
            StepDetector.stepCount = 0;
            currentStep = 0;
        }
    }

    @Override
    public void onDestroy() {
        // Sensors, receiver and timer are released first, then the service asks to be started
        // again.
        StepCounterManager.release();
        unregisterReceiver(screenReceiver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(StepService.this);
            if (stepDetector != null) {
                sensorManager.unregisterListener(stepDetector);
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        startService(new Intent(this, StepService.class));
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Replaces any previous lock with a new partial wake lock acquired with a timeout: 5 s from
     * 23:00 through 06:59, otherwise 300 s. Example: at 22:30 the hour is 22, so the lock lasts
     * five minutes.
     */
    synchronized private PowerManager.WakeLock acquireWakeLock(Context context) {
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    StepService.class.getName());
            wakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= 23 || hour <= 6) {
                wakeLock.acquire(5000);
            } else {
                wakeLock.acquire(300000);
            }
        }

        return (wakeLock);
    }

    /**
     * Timer that, on finishing, saves the count and starts the next timer, giving a repeating save
     * cycle.
     */
    class StepTimer extends CountTicker {

        /**
         * Passes the current interval and a countDownInterval of 1000 to CountTicker.
         */
        public StepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // A new StepTimer is built so the latest INTERVAL_MS is used for the next cycle.
            timer.cancel();
            saveStepData();
            startTimer();
        }
    }
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MSG_STOP and MSG_SYNC have no case here and go to the default handling.
            switch (msg.what) {
                case MSG_REGISTER:
                    try {
                        // Reads the flag, replies with the day total plus live steps under "step",
                        // then refreshes the notification; replyTo must be set, since it is used
                        // without a check.
                        showNotification = msg.getData().getBoolean("isShowNoti");
                        int stepCount = StepDetector.stepCount;
                        if (progress != null) {
                            stepCount = stepCount + progress.getDay_step();
                        }
                        notifiedStep = stepCount;
                        Messenger messenger = msg.replyTo;
                        Message message = Message.obtain(null, MSG_UPDATE);
                        Bundle data = new Bundle();
                        data.putInt("step", stepCount);
                        message.setData(data);
                        messenger.send(message);
                        updateNotification();
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case MSG_UPDATE:
                    if (progress != null) {
                        // Zeroes the base count and both live counters, then saves zero live steps
                        // with the day total as the second value; no reply is sent.
                        progress.setIniStepCount(0);
                        currentStep = 0;
                        StepDetector.stepCount = 0;
                        PedometerDataManager.getExistingInstance().saveDailySteps(0, progress.getDay_step());
                    }
                    break;
                case MSG_NOTIFY:
                    updateNotification();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
