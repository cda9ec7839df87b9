package com.calrovia.ble.bean.constant;

/**
 * Heart-rate detection setting with its command byte.
 */
public enum HeartRateDetectionMode {
	CLOSE(0),
	OPEN(1),
	INTELLIGENT(2);

	private final int value;

	private HeartRateDetectionMode(int value) {
		this.value = value;
	}

	public int getCommand() {
		return value;
	}
}
