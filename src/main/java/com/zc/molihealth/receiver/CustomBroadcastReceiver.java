/*
 * Broadcast receiver that registers itself on the given Context in its constructor, for the
 * ACTION_INDEX_SUCCESS action. Each matching Intent is handed whole to the OnIndexListener, so the
 * listener can read its extras. The Context is kept only so that unregister() can undo the
 * registration.
 */
package com.zc.molihealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 ACTION_INDEX_SUCCESS 广播的 BroadcastReceiver
 */
public class CustomBroadcastReceiver extends BroadcastReceiver {
    
    private Context context;
    private OnIndexListener listener;
    
    public CustomBroadcastReceiver(Context mContext, OnIndexListener mListener) {
        context = mContext;
        listener = mListener;
        // Register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INDEX_SUCCESS");
        // Registration happens during construction, so an instance receives broadcasts as soon as
        // it exists.
        mContext.registerReceiver(this, intentFilter);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored; the full Intent is passed on unchanged.
        if (action.equals("ACTION_INDEX_SUCCESS")) {
            listener.onIndexSuccess(intent);
        }
    }
    
    public void unregister() {
        // Android throws IllegalArgumentException if a receiver that is not registered is
        // unregistered, so this should run once per instance.
        context.unregisterReceiver(this);
    }
    
    public interface OnIndexListener {
        public void onIndexSuccess(Intent intent);
    }

}
