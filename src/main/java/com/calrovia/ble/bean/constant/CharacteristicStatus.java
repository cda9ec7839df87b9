package com.calrovia.ble.bean.constant;

/**
 * Progress of enabling, disabling and reading characteristics.
 */
public enum CharacteristicStatus {
	ENABLE_CHARACTERISTIC,
	ENABLE_DONE,
	DISABLE_DONE,
	READ_CHARACTERISTIC,
	READ_DONE;
}
