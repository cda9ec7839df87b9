package com.calrovia.ble.bean.constant;

/**
 * Distance unit of a pedometer.
 */
public enum LengthUnit {
	KILOMETER,
	MILE;
}
