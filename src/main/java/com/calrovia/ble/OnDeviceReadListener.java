package com.calrovia.ble;

public interface OnDeviceReadListener {
	/** flag -1 and value -1 when the voltage could not be read. */
	void onDeviceVoltageValue(byte[] sourceData, int flag, float value);
}
