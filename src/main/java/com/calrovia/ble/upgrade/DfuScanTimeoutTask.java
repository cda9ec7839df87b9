/*
 * Delayed task that ends an upgrade scan that found nothing in time. If scanSeen is still false,
 * it reports a scan timeout and sets scanSeen so that a later run does nothing. It then stops
 * scanning and reports failure code 15.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.scan.BleScanner;

/**
 * @function Scan time out task
 */
class DfuScanTimeoutTask implements Runnable {
	final MomboPlusDfuManager upgradeManager;

	DfuScanTimeoutTask(MomboPlusDfuManager manager) {
		upgradeManager = manager;
	}

	@Override
	public void run() {
		if (!upgradeManager.scanSeen) {
			BleLog.log(this, "scan time out,cancel upgrade processing....", 3);
			ActionReporter.getInstance().report(upgradeManager.deviceMac, BleActionEventType.Scan_Timeout, true, "scan time out,cancel upgrade processing....", null);
			upgradeManager.scanSeen = true;
			BleScanner.getInstance().stopScan();
			upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 15);
		}
	}
}
