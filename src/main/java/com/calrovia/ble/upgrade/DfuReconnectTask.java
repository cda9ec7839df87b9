/*
 * Delayed task that restarts an upgrade after a drop, but only when BleAdapter reports that it can
 * connect; otherwise the run does nothing. Each run increments retryCount and builds a fresh
 * data-receive packet queue from the stored deviceInfo. It restarts through startUpgradeWithDevice
 * with the saved BluetoothDevice when connecting is set, or through startUpgradeInternal by MAC
 * otherwise. Without deviceInfo the upgrade fails with code -1 and is cancelled.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;

import java.util.Queue;

/**
 * @function Reconnect task
 */
class DfuReconnectTask implements Runnable {
	final MomboPlusDfuManager upgradeManager;

	DfuReconnectTask(MomboPlusDfuManager manager) {
		upgradeManager = manager;
	}

	@Override
	public void run() {

		// Only reconnect when the adapter is able to connect
		if (BleAdapter.getInstance().canConnect()) {
			// workingState is reset to FREE so that the restarted attempt begins from an idle
			// state.
			upgradeManager.workingState = DeviceWorkType.FREE;
			upgradeManager.retryCount++;
			String logtip = "reconnect device with count=" + upgradeManager.retryCount;
			BleLog.log(this, logtip, 3);
			ActionReporter.getInstance().report(upgradeManager.deviceMac, BleActionEventType.Reconnect_Message, true, logtip, null);
			if (upgradeManager.deviceInfo != null) {
				Queue mq = PacketQueueFactory.createQueue(upgradeManager.deviceInfo.getProtocolType(), upgradeManager.deviceInfo, ManagerStatus.DATA_RECEIVE);
				if (upgradeManager.connecting) {
					upgradeManager.startUpgradeWithDevice(upgradeManager.deviceMac, upgradeManager.bluetoothDevice, upgradeManager.deviceInfo, mq);
				}
				else {
					upgradeManager.startUpgradeInternal(upgradeManager.deviceInfo, upgradeManager.deviceMac, mq);
				}
			}
			else {
				upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, -1);
				BleLog.log(this, "reconnect fail, currentConnectedDevice null", 3);
				upgradeManager.cancelUpgrade();
			}

		}
	}
}
