package com.calrovia.ble.bean.constant;

/**
 * Link stability as judged by the connection detector, with its text for logs.
 */
public enum ConnectionStableStatus {
	UNKNOWN("unknown"),
	CONNECTION_STABLE("connection stable"),
	CONNECTION_UNSTABLE_2("connection unstable");

	private final String value;

	private ConnectionStableStatus(String value) {
		this.value = value;
	}

	public String getStatusStringValue() {
		return value;
	}
}
