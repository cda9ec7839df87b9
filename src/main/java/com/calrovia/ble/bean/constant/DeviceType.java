package com.calrovia.ble.bean.constant;

/**
 * Device kinds with their two-digit type codes as LsDeviceInfo.getDeviceType gives them.
 */
public enum DeviceType {
	UNKNOWN("00"),
	WEIGHT_SCALE("01"),
	FAT_SCALE("02"),
	HEIGHT_RULER("03"),
	PEDOMETER("04"),
	SPHYGMOMANOMETER("08"),
	KITCHEN_SCALE("09");

	private final String value;

	private DeviceType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
