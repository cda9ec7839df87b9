/*
 * A Handler bound to a Looper chosen by the caller, which keeps the MessageReminderDevice it was
 * built for in the package-visible manager field.
 */
package com.calrovia.ble.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ReminderDeviceHandler extends Handler {
	
	final MessageReminderDevice manager;

	public ReminderDeviceHandler(MessageReminderDevice manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.obj != null) {
			} else {
				
			}

		}

	}

}
