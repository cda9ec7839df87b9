package com.calrovia.ble.bean.constant;

/**
 * Which services of a pedometer a worker uses.
 */
public enum GattServiceType {
	ALL,
	CALL_SERVICE,
	USER_DEFINED;
}
