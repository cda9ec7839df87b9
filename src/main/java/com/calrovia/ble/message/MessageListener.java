package com.calrovia.ble.message;

import com.calrovia.ble.message.ancs.AncsMessage;
import com.calrovia.ble.message.ancs.AncsObject;

/**
 * Receives phone notifications (raw) and the ANCS messages built from them.
 */
public abstract class MessageListener {
	public void onMessageReceived(AncsObject notification) {
	}

	public void onMessageParsed(AncsMessage message) {
	}
}
