/*
 * Keeps one shared list of live activities, reached through create(). Callers add and remove
 * activities, and the finish methods call finish on the listed ones.
 */
package com.zc.moli.lib.kjframe.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity管理类: KJActivity 创建时加入, 销毁时移除
 */
public final class KJActivityStack {
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static final KJActivityStack instance = new KJActivityStack();

    public static KJActivityStack create() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so the list can change while activities finish without a
        // ConcurrentModificationException. Only activities of exactly this class are finished, not
        // its subclasses.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared at once, without waiting for each activity to remove itself.
        activities.clear();
    }

    /**
     * 结束所有Activity并退出应用进程
     */
    public void appExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
