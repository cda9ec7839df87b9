/*
 * Registers one telephony call-state listener. Each time the phone starts ringing, it hands the
 * caller's number to the static message listener as a Call-type AncsObject; other call states are
 * ignored. init and setListener can run in either order because the listener is read at each state
 * change.
 */
package com.calrovia.ble.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.MessageListener;
import com.calrovia.ble.message.ancs.AncsNotifyType;
import com.calrovia.ble.message.ancs.AncsObject;

/**
 * Turns a ringing call into a notification for the message listener.
 */
public class PhoneStateMonitor {
	private static MessageListener listener;
	private static PhoneStateListener stateListener;

	public static void init(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A stateListener that is already set means registration has happened, so later init calls
		// do nothing.
		if (tm == null || stateListener != null) {
			return;
		}
		stateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String number) {
				MessageListener l = listener;
				if (state == TelephonyManager.CALL_STATE_RINGING && l != null) {
					l.onMessageReceived(new AncsObject(AncsNotifyType.Call, number == null ? "" : number, "", System.currentTimeMillis(), MessageType.ALL, 1));
				}
			}
		};
		try {
			tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			// The listener is cleared when the permission is missing, so that a later init can try
			// to register again.
			stateListener = null;
		}
	}

	public static void setListener(MessageListener messageListener) {
		listener = messageListener;
	}
}
