/*
 * Runs as the device's retry task. With Bluetooth on, it counts and reports the attempt, builds a
 * fresh data-receive message queue from deviceInfo, and reconnects either through the stored
 * device object or by MAC address. With Bluetooth off it only logs and does not reschedule itself,
 * so retries stop until something else posts the task.
 */
package com.calrovia.ble.message;

import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.Queue;

class ReconnectTask implements Runnable {

	final MessageReminderDevice manager;

	ReconnectTask(MessageReminderDevice manager) {
		this.manager = manager;
	}

	public void run() {
		if (BleAdapter.getInstance().isBluetoothEnabled() == false) {
			manager.print(manager.createMessageLogInfo(manager.macAddress,
					"failed to reconnect device,bluetooth status error..",
					BleActionEventType.Reconnect_Message, null, false));
		} else {
			// retryCount is only increased in this class, never reset, and the running total
			// appears in both the log and the report.
			manager.retryCount++;
			String reconnectInfo = "reconnect device with count=" + manager.retryCount;
			BleLog.log(this, reconnectInfo, 1);
			ActionReporter.getInstance().report(manager.macAddress,
					BleActionEventType.Reconnect_Message, true, reconnectInfo, null);
			Queue messageQueue = PacketQueueFactory.createQueue(
					manager.deviceInfo.getProtocolType(), manager.deviceInfo,
					ManagerStatus.DATA_RECEIVE);
			// The device-object path reuses the previous connectFlag and workType, while the
			// address path always connects with SYNC_DATA.
			if (manager.useDeviceObject)
				manager.connectDevice(manager.device, messageQueue, manager.connectFlag,
						manager.workType);
			else
				manager.connectAddress(manager.macAddress, messageQueue,
						DeviceWorkType.SYNC_DATA);
		}
	}
}
