package com.calrovia.ble.bean.constant;

/**
 * What LsBleManager is doing.
 */
public enum ManagerStatus {
	FREE,
	DEVICE_SEARCH,
	DEVICE_PAIR,
	DATA_RECEIVE;
}
