/*
 * Receiver that registers itself in its constructor for two actions and maps each one to its own
 * LoadDataListener callback. Neither callback receives any data from the Intent. The Context is
 * kept so unregister() can remove the registration.
 */
package com.zc.molihealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听加载数据广播的 BroadcastReceiver
 */
public class LoadDataBroadcastReceiver extends BroadcastReceiver {
    
    private Context context;
    private LoadDataListener listener;
    
    public LoadDataBroadcastReceiver(Context mContext, LoadDataListener mListener) {
        context = mContext;
        listener = mListener;
        // Register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ADD_DATA");
        intentFilter.addAction("ACTION_NEED_REQUEST_HTTP");
        // Both actions share one registration, so a single unregister() call stops both.
        mContext.registerReceiver(this, intentFilter);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are matched one by one; an action outside the two registered ones calls no
        // callback.
        if (action.equals("ACTION_ADD_DATA")) {
            listener.onAddData();
        } else if (action.equals("ACTION_NEED_REQUEST_HTTP")) {
            listener.onRequestHttp();
        }
    }
    
    public void unregister() {
        // This must be called once only, because Android rejects unregistering a receiver that is
        // not registered.
        context.unregisterReceiver(this);
    }
    
    public interface LoadDataListener {
        public void onAddData();

        public void onRequestHttp();
    }

}
