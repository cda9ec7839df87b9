package com.calrovia.ble.bean.constant;

/**
 * Flash regions of a device with their type byte.
 */
public enum FlashInfoType {
	SYSTEM(0),
	USER(1),
	DATA(2);

	private final int value;

	private FlashInfoType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
