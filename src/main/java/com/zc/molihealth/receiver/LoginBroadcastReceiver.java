/*
 * Receiver that registers in its constructor for the same ACTION_INDEX_SUCCESS action as
 * CustomBroadcastReceiver. It reports each match as onLoginSuccess without passing on the Intent.
 * The Context is kept for unregister().
 */
package com.zc.molihealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 ACTION_INDEX_SUCCESS 广播的 BroadcastReceiver
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {

    private Context context;
    private LoginListener listener;

    public LoginBroadcastReceiver(Context mContext, LoginListener mListener) {
        context = mContext;
        listener = mListener;
        // Register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INDEX_SUCCESS");
        // If a CustomBroadcastReceiver is also registered, both receive the same broadcast.
        mContext.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The Intent's extras are not forwarded; the listener only learns that the broadcast
        // happened.
        if (action.equals("ACTION_INDEX_SUCCESS")) {
            listener.onLoginSuccess();
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    public interface LoginListener {
        public void onLoginSuccess();
    }

}
