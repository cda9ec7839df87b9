package com.calrovia.ble.bean.constant;

/**
 * Days of the week, Monday first as in the weekday masks.
 */
public enum WeekDay {
	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY,
	SUNDAY;
}
