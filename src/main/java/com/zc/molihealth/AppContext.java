package com.zc.molihealth;

import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.zc.molihealth.base.stepcounter.service.StepServiceManager;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;

/**
 * The app's Application. It extends the earlier version's Application (net.tortavia.app.AppContext),
 * which starts the push, crash report and share SDKs, installs the crash handler and keeps the earlier
 * version's login and request queue, so that both versions' screens share one Application. This class
 * adds the tab and screen-size values that the start screen, the main screen and its tab fragments
 * share, keeps Glide's requests under their own tag id (the adapters keep their own values as the
 * views' tags), and starts the device, pedometer and step-service managers before the first screen.
 */
public class AppContext extends net.tortavia.app.AppContext {

    public static int currentTab = 0;
    public static int refreshCount = 0;
    public static int mainTab = 0;

    private static Context appContext;
    /** Glide takes its tag id once in a process */
    private static boolean glideTagSet;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        if (!glideTagSet) {
            ViewTarget.setTagId(R.id.glide_tag);
            glideTagSet = true;
        }
        CalroviaDeviceManager.getInstance(this);
        PedometerDataManager.getInstance(this);
        StepServiceManager.getInstance(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
