package com.calrovia.ble.bean.constant;

/**
 * Sex of a user with its command value.
 */
public enum SexType {
	MALE(1),
	FEMALE(2);

	private final int value;

	private SexType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
