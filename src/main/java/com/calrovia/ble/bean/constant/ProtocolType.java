package com.calrovia.ble.bean.constant;

/**
 * Device protocols; LsDeviceInfo keeps the name as text.
 */
public enum ProtocolType {
	UNKNOWN,
	A3,
	A3_3,
	A5,
	GENERIC_FAT,
	KITCHEN_PROTOCOL,
	BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
	WECHAT_PEDOMETER,
	WECHAT_CALL_PEDOMETER,
	WECHAT_WEIGHT_SCALE,
	UPGRADE,
	APOLLO_UPGRADE;
}
