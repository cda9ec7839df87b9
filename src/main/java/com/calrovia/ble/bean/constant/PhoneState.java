package com.calrovia.ble.bean.constant;

/**
 * Call state of the phone.
 */
public enum PhoneState {
	IDLE,
	RINGING,
	OFFHOOK;
}
