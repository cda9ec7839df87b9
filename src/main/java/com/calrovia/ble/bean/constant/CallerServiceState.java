package com.calrovia.ble.bean.constant;

/**
 * Whether the call reminder service of a device can be used.
 */
public enum CallerServiceState {
	AVAILABLE,
	UNAVAILABLE;
}
