package com.calrovia.ble.bean.constant;

/**
 * Connection state of a device.
 */
public enum DeviceConnectState {
	UNKNOWN,
	CONNECTED_GATT,
	CONNECTED_SUCCESS,
	CONNECTED_FAILED,
	DISCONNECTED;
}
