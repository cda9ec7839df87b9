/*
 * Empty default scan events, so subclasses override only the ones they need.
 */
package com.calrovia.ble.scan;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.LsDeviceInfo;

public abstract class ScanCallback {

	public void onScanFinished() {

	}

	public void onScanResult(BleScanResults deviceBroadcast) {

	}
	
	public void onDeviceFound(String broadcastId, LsDeviceInfo deviceInfo) {

	}

}
