package com.calrovia.ble.bean.constant;

/**
 * Wrist the band is worn on, with its command byte.
 */
public enum PedometerWearingStyles {
	LEFT(0),
	RIGHT(1);

	private final int value;

	private PedometerWearingStyles(int value) {
		this.value = value;
	}

	public int getCommand() {
		return value;
	}
}
