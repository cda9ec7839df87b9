/*
 * Callback giving, per device address, whether the start-measuring request succeeded.
 */
package com.calrovia.ble;

public interface OnStartMeasuringListener {
	void onStartMeasuringResults(String macAddress, boolean result);
}
