/*
 * Keeps a process-wide stack of live activities that callers push and remove, so activities can be
 * found or finished by class, or all at once. Stack synchronizes each method call, but the loops
 * here run over it without extra locking.
 */
package net.tortavia.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序 Activity 管理类: 用于 Activity 管理和应用程序退出
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束指定类名的 Activity */
	public void finishActivity(Class<?> cls) {
		// Looping over a copy lets entries be removed mid-loop without
		// ConcurrentModificationException; only exact class matches are finished, not subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}

	/** 还在运行的这个类的 Activity (最近的一个), 没有时为 null */
	public Activity getActivity(Class<?> cls) {
		// Searching from the top returns the most recently added match.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).getClass().equals(cls)) {
				return activityStack.get(i);
			}
		}
		return null;
	}

	/** 结束所有 Activity, 退出应用 */
	public void exitApp(Context context) {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		// finish only schedules destruction, so the stack is emptied explicitly afterwards.
		activityStack.clear();
	}
}
