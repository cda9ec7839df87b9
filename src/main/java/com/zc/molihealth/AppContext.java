package com.zc.molihealth;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context and the tab and launch counters that the
 * start screen, the main screen and its tab fragments share.
 */
public class AppContext extends Application {

    public static int currentTab = 0;
    public static int launchCount = 0;
    public static int refreshCount = 0;
    public static int mainTab = 0;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
