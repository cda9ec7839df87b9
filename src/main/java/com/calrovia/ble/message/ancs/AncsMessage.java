package com.calrovia.ble.message.ancs;

/**
 * A phone notification with its encoded ANCS packet, cached by id until the device asks for its
 * content.
 */
public class AncsMessage {
	private final AncsObject payload;
	private final byte[] data;

	public AncsMessage(AncsObject payload, byte[] data) {
		this.payload = payload;
		this.data = data;
	}

	public AncsObject getPayload() {
		return payload;
	}

	public int getId() {
		return payload.getId();
	}

	public byte[] getData() {
		return data;
	}
}
