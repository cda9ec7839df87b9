package com.calrovia.ble.bean.constant;

/**
 * Clock format of a pedometer.
 */
public enum HourSystem {
	HOUR_12,
	HOUR_24;
}
