package com.calrovia.ble.bean.constant;

/**
 * Vibration pattern with its command byte.
 */
public enum VibrationMode {
	CONTINUOUS(0),
	INTERMITTENT(1),
	STRONG_TO_WEAK(2),
	WEAK_TO_STRONG(3);

	private final int value;

	private VibrationMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
