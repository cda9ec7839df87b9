/*
 * Listens for posted status-bar notifications, keeps those from the WeChat package or an SMS app,
 * and passes their title and text to the listener set through setPhoneListener as a Message-type
 * AncsObject. The listener is a static field, so posts that arrive before it is set are dropped.
 */
package com.calrovia.ble.message;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.ancs.AncsNotifyType;
import com.calrovia.ble.message.ancs.AncsObject;

/**
 * Hands SMS and WeChat notifications of the phone to the message listener, for the band.
 */
public class NotificationService extends NotificationListenerService {
	private static MessageListener phoneListener;

	public static void setPhoneListener(MessageListener listener) {
		phoneListener = listener;
	}

	/**
	 * An exact package match gives WECHAT; otherwise any package name containing mms or messaging,
	 * such as com.android.mms, counts as SMS.
	 */
	static MessageType messageTypeOf(String packageName) {
		if ("com.tencent.mm".equals(packageName)) {
			return MessageType.WECHAT;
		}
		if (packageName != null && (packageName.contains("mms") || packageName.contains("messaging"))) {
			return MessageType.SMS;
		}
		return MessageType.UNKNOWN;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// The listener is read once into a local, so the null check and the call see the same
		// listener even if setPhoneListener runs meanwhile.
		MessageListener listener = phoneListener;
		MessageType type = messageTypeOf(sbn.getPackageName());
		if (listener == null || type == MessageType.UNKNOWN || sbn.getNotification() == null) {
			return;
		}
		Bundle extras = sbn.getNotification().extras;
		CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
		CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
		// A missing title or text becomes an empty string, and the post time of the notification
		// is used as the message time.
		listener.onMessageReceived(new AncsObject(AncsNotifyType.Message, title == null ? "" : title.toString(),
				text == null ? "" : text.toString(), sbn.getPostTime(), type, 1));
	}
}
