package com.calrovia.ble.message.ancs;

/**
 * A phone notification with its ANCS payload, cached by id until the device asks for it.
 */
public class AncsMessage {
	private final AncsObject notification;
	private final byte[] payload;

	public AncsMessage(AncsObject notification, byte[] payload) {
		this.notification = notification;
		this.payload = payload;
	}

	public AncsObject getNotification() {
		return notification;
	}

	public int getId() {
		return notification.getId();
	}

	public byte[] getPayload() {
		return payload;
	}
}
