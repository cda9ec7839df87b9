/*
 * Both static methods pass ticker, title, text, target and id unchanged to
 * NotificationUtils.showSimpleNotification, so they produce the same kind of notification.
 */
package net.tortavia.app.ui;

import android.content.Context;

import com.zc.molihealth.utils.NotificationUtils;

/**
 * 推送消息的通知 (与新版共用 NotificationUtils): 点击通知打开 target
 */
class NotificationHelper {

	static void showNotification(Context context, String ticker, String title, String text, Class<?> target, int id) {
		NotificationUtils.showSimpleNotification(context, ticker, title, text, target, id);
	}

	/**
	 * Takes the same arguments as showNotification and makes the same call, so push-box
	 * notifications look exactly like ordinary ones.
	 */
	static void showPushboxNotification(Context context, String ticker, String title, String text, Class<?> target,
			int id) {
		NotificationUtils.showSimpleNotification(context, ticker, title, text, target, id);
	}
}
