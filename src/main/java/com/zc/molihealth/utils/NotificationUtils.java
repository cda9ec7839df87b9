/*
 * Builds and posts a status-bar notification that opens a given activity when tapped, carrying the
 * title, text and an optional extra string. On API 26 and above the shared channel is created
 * again on every call, named after the current title. The notification id is also the
 * PendingIntent request code, so each distinct id keeps its own intent under FLAG_UPDATE_CURRENT.
 */
package com.zc.molihealth.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zc.molihealth.R;

/**
 * 状态栏通知
 */
public class NotificationUtils {

	private static final String CHANNEL = "moli_push";
	/**
	 * Last id handed out for id -1; it lives for the whole process, so automatic ids keep
	 * increasing.
	 */
	private static int lastId;

	/**
	 * 点击通知打开 target，带上 "title"、"notify"（正文），extra 以 "notify_extras" 带上；id 为 -1 时按时间取一个（同一毫秒内的下一条取下一个）
	 */
	public static void showNotification(Context context, String ticker, String title, String text, Class<?> target, String extra, int id) {
		Intent intent = new Intent(context, target);
		// Required because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		intent.putExtra("notify", text);
		if (extra != null) {
			intent.putExtra("notify_extras", extra);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Masking the clock to 28 bits keeps it a non-negative int, and the id is never below
		// lastId + 1. Example: masked time 500 with lastId 500 gives 501. Any other id is used as
		// given, so posting it again replaces the earlier notification.
		int nid = id == -1 ? lastId = Math.max((int) (System.currentTimeMillis() & 0xfffffff), lastId + 1) : id;
		Notification n = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.mipmap.moli_logo).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		nm.notify(nid, n);
	}

	public static void showSimpleNotification(Context context, String ticker, String title, String text, Class<?> target, int id) {
		showNotification(context, ticker, title, text, target, null, id);
	}
}
