/*
 * Callback for a device upgrade: progress values, then state changes with an error code.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;

public interface OnDeviceUpgradeListener {
	void onDeviceUpgradeProcess(int progress);

	void onDeviceUpdradeStateChange(String macAddress, DeviceUpgradeStatus status, int errorCode);
}
