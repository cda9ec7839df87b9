/*
 * Delayed task that aborts an upgrade whose connection never completed. It acts only while the
 * manager's timeoutPending flag is still set, and clears that flag so the abort runs once. It then
 * reports a connect timeout, sets failure code 21 and cancels the upgrade.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;

/**
 * @function Connect time out task
 */
class DfuConnectTimeoutTask implements Runnable {
	final MomboPlusDfuManager upgradeManager;

	DfuConnectTimeoutTask(MomboPlusDfuManager manager) {
		upgradeManager = manager;
	}

	@Override
	public void run() {
		// Service discovery, connection loss, disconnect and discovery failure all clear
		// timeoutPending first, which turns a later run of this task into a no-op.
		if (upgradeManager.timeoutPending) {
			upgradeManager.timeoutPending = false;
			BleLog.log(this, "connect time out,cancel upgrade processing....", 3);
			ActionReporter.getInstance().report(upgradeManager.deviceMac, BleActionEventType.Connect_Timeout, true, "connect time out,cancel upgrade processing....", null);
			upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 21);
			upgradeManager.cancelUpgrade();
		}
	}
}
