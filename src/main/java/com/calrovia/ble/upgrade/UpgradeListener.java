package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;

/**
 * @function Device firmware upgrade status listener
 *
 */
public interface UpgradeListener {

	/**
	 * Status change notification
	 * 
	 * @param status
	 *              See DeviceUpgradeStatus
	 * @param errorCode
	 *              Firmware upgrade error code
	 */
	void onStatusChanged(String macAddress, DeviceUpgradeStatus status, int errorCode);

	/**
	 * @param macAddress
	 *              Device sign
	 * @param percent
	 *              Firmware upgrade progress
	 */
	void onProgress(String macAddress, int percent);
}
