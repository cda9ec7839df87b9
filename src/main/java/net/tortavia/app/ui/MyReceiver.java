/*
 * Receives push broadcasts from the JPush SDK and handles each one by its action. Registration and
 * unknown actions are only logged. Custom messages become local notifications or a forced logout,
 * received notifications can force a logout, and opened notifications can open the login screen.
 * Each handler parses the push extras as JSON and switches on its integer "type", where 999 is the
 * case that clears the session or opens login. The NotificationManager is cached in nm on the
 * first broadcast.
 */
package net.tortavia.app.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppManager;
import net.tortavia.app.ui.util.ActivityUtil;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush 推送接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Looked up lazily on the first broadcast this receiver instance gets.
	 */
	private NotificationManager nm;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		ToastUtils.log("MyReceiver", "onReceive - " + intent.getAction() + ", extras: " + ActivityUtil.printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			ToastUtils.log("MyReceiver", "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			ToastUtils.log("MyReceiver", "接受到推送下来的自定义消息");
			handleCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			ToastUtils.log("MyReceiver", "接受到推送下来的通知");
			handleNotificationReceived(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			ToastUtils.log("MyReceiver", "用户点击打开了通知");
			handleNotificationOpened(context, bundle);
		} else {
			ToastUtils.log("MyReceiver", "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * Uses the title and message of a custom message for local notifications, and the extras JSON
	 * to choose what to do.
	 */
	private void handleCustomMessage(Context context, Bundle bundle) {
		String contentTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
		ToastUtils.log("MyReceiver", "title   : " + contentTitle);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		ToastUtils.log("MyReceiver", "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		ToastUtils.log("MyReceiver", "extras  : " + extras);

		AppContext appContext = (AppContext) context.getApplicationContext();

		try {
			// If the extras are not valid JSON, the error is only logged and no notification is
			// shown.
			JSONObject json = new JSONObject(extras);
			// optInt returns 0 when "type" is missing, so such messages take the default branch.
			// Types 207 and 208 post both a main and a pushbox notification, while other unmatched
			// types post only the main one.
			switch (json.optInt("type")) {
			case 207:
			case 208:
				NotificationHelper.showNotification(context, message, contentTitle, message, MainActivity.class, -1);
				NotificationHelper.showPushboxNotification(context, message, contentTitle, message, AppPushbox.class, -1);
				IndexActivity.firstLoad = true;
				break;
			case 999://账号在其它设备登录
				// The logged-in check makes repeated 999 pushes do nothing once the session is
				// gone. The session is cleared step by step before exitApp runs.
				if (appContext.isLoggedIn()) {
					NotificationHelper.showNotification(context, message, contentTitle, message, UserLogin.class, -1);
					ToastUtils.showLongToast(context, "您的安康账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！");
					appContext.logout();
					appContext.clearUser();
					appContext.clearCookie();
					appContext.clearAppCache();
					AppManager.getAppManager().exitApp(context);
				}
				break;
			default:
				NotificationHelper.showNotification(context, message, contentTitle, message, MainActivity.class, -1);
				IndexActivity.firstLoad = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.logError("MyReceiver", "Unexpected: extras is not a valid json", e);
		}
        
	}
	
	/**
	 * Only type 999 acts here, with the same logout sequence as for custom messages but without
	 * posting a notification; other types are ignored.
	 */
	private void handleNotificationReceived(Context context, Bundle bundle) {
		ToastUtils.log("MyReceiver", " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		ToastUtils.log("MyReceiver", "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		ToastUtils.log("MyReceiver", "extras : " + extras);
		AppContext appContext = (AppContext) context.getApplicationContext();
        
		try {
			JSONObject json = new JSONObject(extras);
			switch (json.optInt("type")) {
			case 999:
				if (appContext.isLoggedIn()) {
					ToastUtils.showLongToast(context, "您的安康账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！");
					appContext.logout();
					appContext.clearUser();
					appContext.clearCookie();
					appContext.clearAppCache();
					AppManager.getAppManager().exitApp(context);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.logError("MyReceiver", "Unexpected: extras is not a valid json", e);
		}

	}
	
	/**
	 * For type 999, opens the login screen; any exception, not only a JSON error, is logged and
	 * ends the handler.
	 */
	private void handleNotificationOpened(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			JSONObject json = new JSONObject(extras);
			switch (json.optInt("type")) {
			case 999:
				Intent intent = new Intent(context, UserLogin.class);
				// NEW_TASK is needed because the activity is started from a receiver's context and
				// not from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}
		} catch (Exception e) {
			ToastUtils.logError("MyReceiver", "Unexpected: extras is not a valid json", e);
			return;
		}
	}

}
