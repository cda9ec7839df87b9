package com.zc.molihealth;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;
import com.zc.molihealth.base.stepcounter.service.StepServiceManager;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;

/**
 * The app's Application: keeps the application context and the tab and screen-size values that the
 * start screen, the main screen and its tab fragments share; starts the push, crash report and share
 * SDKs and the device, pedometer and step-service managers before the first screen.
 */
public class AppContext extends Application {

    public static int currentTab = 0;
    public static int refreshCount = 0;
    public static int mainTab = 0;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //注册异常处理器
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
        CalroviaDeviceManager.getInstance(this);
        PedometerDataManager.getInstance(this);
        StepServiceManager.getInstance(this);
    }

    /**
     * 记录未捕获的异常, 再交给原来的处理器
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        CrashHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("AppContext", "uncaught in " + thread.getName(), ex);
            if (next != null) {
                next.uncaughtException(thread, ex);
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
