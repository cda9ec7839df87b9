package com.calrovia.ble.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler2 extends Handler {
	
	final MessageReminderDevice manager;

	public MessageHandler2(MessageReminderDevice manager, Looper looper) {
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
