/*
 * Handles JPush broadcasts: registration, custom messages, arriving notifications and opened
 * notifications. Each call reloads the locally stored user and fetches the NotificationManager
 * once per instance. Intents whose notify_type extra is 1 take a separate path and return before
 * the general dispatch; only an opened action with a non-empty notify_extras is acted on there.
 * Other intents are dispatched by action, and the extras of messages and notifications are parsed
 * as JSON. Their numeric type field selects the reaction, and type 999 sends the user to the login
 * screen or exits the app.
 */
package com.zc.molihealth.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.ui.KJActivityStack;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.KJLoger;
import com.zc.molihealth.ui.AppPushbox;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.NotificationUtils;
import com.zc.molihealth.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Shown as a toast in both type 999 branches.
     */
    private static final String ALERT_MESSAGE = "您的示例应用账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！";
    
    private static final String TAG = "MyReceiver";
    
    private NotificationManager notificationManager;
    /**
     * Reassigned at the start of every onReceive; the handlers read it, so they rely on that
     * assignment having happened first.
     */
    private User currentUser;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取本地保存的用户
        currentUser = UserUtils.getUser(context);
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        
        // A missing extra defaults to 0, which takes the general JPush dispatch below.
        int notificationId = intent.getIntExtra("notify_type", 0);
        if(notificationId == 1){
        	if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                KJLoger.log(TAG, "用户点击打开了通知_notify_extras");

                String extra = intent.getStringExtra("notify_extras");
                if (null != extra && 0 < extra.length()) {
                    handleOpenNotification(context, extra);
                }
            }
        	// Every notify_type 1 intent returns here, whatever its action, so none of them
        	// reaches the dispatch below.
        	return;
        }
        Bundle bundle = intent.getExtras();
        KJLoger.log(TAG, "onReceive - " + intent.getAction() + ", extras: "
                + MoliUtils.bundleToString(bundle));

        // Registration is only logged; the registration id is not stored here.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            KJLoger.log(TAG, "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            KJLoger.log(TAG, "接受到推送下来的自定义消息");
            handleMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            KJLoger.log(TAG, "接受到推送下来的通知");
            handleNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Opened notifications without notify_type 1 are only logged; handleOpenNotification
            // is not called for them.
            KJLoger.log(TAG, "用户点击打开了通知");
        } else {
            KJLoger.log(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 处理接收到的自定义消息
     */
    private void handleMessage(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        KJLoger.log(TAG, "title   : " + title);

        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        KJLoger.log(TAG, "message : " + message);

        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        KJLoger.log(TAG, "extras  : " + extra);

        try {
            // Malformed extras land in the catch below, and then no notification is shown for the
            // message.
            JSONObject json = new JSONObject(extra);
            // optInt yields 0 when type is missing or not numeric, which falls to the default case
            // and the main-screen notification.
            int type = json.optInt("type");
            // 根据不同类型进行不同的提示
            switch (type) {
                // Types 207 and 208 post two notifications: one that opens the main screen
                // carrying the extras, and one that opens the push box.
                case 207:
                case 208:
                    //弹出状态栏
                    NotificationUtils.showNotification(context,message,title,message,MoliHealthMain.class,extra,-1);
                    NotificationUtils.showSimpleNotification(context,message,title,message,AppPushbox.class,-1);
                    break;
                case 999:
                	// Users whose source is "1" or "0" are left alone. Others get a notification,
                	// a toast, cancelled pending HTTP requests, all activities finished and the
                	// login screen started.
                	if(!currentUser.getSource().equals("1") && !currentUser.getSource().equals("0")){
                		//弹出状态栏
                        NotificationUtils.showNotification(context,message,title,message,MoliStartLogin.class,extra,-1);
                        ViewInject.toast(context, ALERT_MESSAGE);
                        new KJHttp().cancelAll();
                        Intent intent = new Intent(context, MoliStartLogin.class);
                        intent.putExtra("flag", 0);
                        // A receiver's Context is not an Activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Existing activities are finished before the login screen is started.
                        KJActivityStack.create().finishAllActivity();
                        context.startActivity(intent);
                	}
                	break;
                default:
                    NotificationUtils.showNotification(context,message,title,message,MoliHealthMain.class,extra,-1);
                	break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            KJLoger.log(TAG, "Unexpected: extras is not a valid json" + e);
        }
    }
    
    /**
     * 处理接收到的通知
     */
    private void handleNotification(Context context, Bundle bundle) {
        KJLoger.log(TAG, " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        KJLoger.log(TAG, "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));

        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        KJLoger.log(TAG, "extras : " + extra);
        try {
            JSONObject json = new JSONObject(extra);
            // Same type rule as handleMessage: missing or non-numeric type becomes 0.
            int type = json.optInt("type");
            // 根据不同类型进行不同的提示
            switch (type) {
                // Only type 999 acts here, and only for a logged-in stored user: a toast, then the
                // app exits. Every other type is only logged.
                case 999:
                    if (currentUser.isLogin()) {
                    	ViewInject.toast(context, ALERT_MESSAGE);
                        KJActivityStack.create().appExit(context);
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            KJLoger.log(TAG, "Unexpected: extras is not a valid json" + e);
        }
    }

    /**
     * 处理用户点击通知
     */
    private void handleOpenNotification(Context context, String extra) {
        Intent intent;
        try {
            // All exceptions are caught here, not only JSONException, so any failure is logged and
            // nothing is opened.
            JSONObject json = new JSONObject(extra);
            int type = json.optInt("type");
            // 根据不同类型进行 UI 的弹出
            switch (type) {
                // Only type 666 opens the main screen, in a new task because the Context comes
                // from a receiver; other types do nothing.
                case 666: // 主页
                    intent = new Intent(context, MoliHealthMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            KJLoger.log(TAG, "Unexpected: extras is not a valid json" + e);
        }
    }

}
