package com.calrovia.ble.bean.constant;

/**
 * Phone makers that need special handling.
 */
public enum PhoneBrand {
	SAMSUNG,
	OTHER;
}
