package com.calrovia.ble.bean.constant;

/**
 * Kinds of configuration a device reports on query.
 */
public enum DeviceConfigInfoType {
	MOMBO_PLUS_PEDOMETER_FLASH_INFO,
	A5_PEDOMETER_USER_INFO,
	A5_PEDOMETER_ALARM_CLOCK,
	PEDOMETER_INCOMING_CALL_MESSAGE,
	A5_HEART_RATE_DETECTION,
	A5_PEDOMETER_SEDENTARY,
	A5_PEDOMETER_ANTI_LOST;
}
