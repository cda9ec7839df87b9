/*
 * Receiver that registers itself in its constructor for connectivity changes. When an available
 * active network exists, it passes the NetworkListener a label chosen from the telephony network
 * type. When no network is active or available, the listener is not called, so callers hear about
 * connections but not about losses. unregister() removes the registration through the Context kept
 * from construction.
 */
package com.zc.molihealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 监听网络变化的 BroadcastReceiver
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    
    private static final int TYPE_MINUS_1 = -1;
    private static final int TYPE_MINUS_101 = -101;

    private Context context;
    private NetworkListener listener;

    public NetworkBroadcastReceiver(Context mContext, NetworkListener mListener) {
        context = mContext;
        listener = mListener;
        // Register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is checked again, although this receiver is registered only for
        // CONNECTIVITY_ACTION.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            String netType;
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The platform returns null here when no network is active; that case and an
            // unavailable network both go to the else branch.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                Log.d("", "");
                TelephonyManager mTelephony = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The label comes from the cellular network type reported by TelephonyManager, not
                // from the type of activeNetInfo, so it is chosen this way on Wi-Fi too.
                switch (mTelephony.getNetworkType()) {
                    case TYPE_MINUS_101:
                        netType = "";
                        break;
                    case TYPE_MINUS_1:
                        netType = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        netType = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "";
                        break;
                    // Any network type not listed above falls to this default label.
                    default:
                        netType = "";
                        break;
                }
                // The listener runs on the thread that delivers the broadcast, normally the main
                // thread.
                listener.onNetworkChanged(netType);
            } else {
                Log.d("", "");
            }
        }

    }

    /**
     * Unregistering twice makes Android throw IllegalArgumentException, so this should be called
     * once per instance.
     */
    public void unregister() {
        context.unregisterReceiver(this);
    }

    public interface NetworkListener {
        /**
         * 网络变化之后的处理
         * 
         * @param netType 网络类型
         */
        public void onNetworkChanged(String netType);
    }


}
