/*
 * Both methods finish the activity passed in, so going back and exiting have the same effect.
 */
package net.velsaro.app.util;

import android.app.Activity;

/**
 * 网页界面的返回与退出
 */
public class ActivityHelper {

	public static void handleBack(Activity activity) {
		activity.finish();
	}

	public static void handleExit(Activity activity) {
		activity.finish();
	}
}
