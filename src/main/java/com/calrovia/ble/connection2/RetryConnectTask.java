/*
 * Retries a PairingSyncManager connection according to its current workType. For SYNC_DATA or
 * PAIR_DEVICE it resets workType to FREE, increments reconnectCount, logs the attempt and calls
 * connectDevice with a new packet queue and the original work type. DisconnectTask reads the same
 * reconnectCount.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

import java.util.Queue;

class RetryConnectTask implements Runnable {
	final PairingSyncManager connection;
	RetryConnectTask(PairingSyncManager connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		if (!BleAdapter.getInstance().isEnabled()) {
			String errorMsg = "failed to reconnect device,bluetooth status error..";
			LogInfo reply = connection.createMessageLogInfo(connection.macAddress, errorMsg, BleActionEventType.Reconnect_Message, null, false);
			connection.print(reply);
			return;
		}
		// workType is set to FREE before connectDevice, and the original type is passed back to it
		// as an argument.
		if (DeviceWorkType.SYNC_DATA == connection.workType) {
			connection.workType = DeviceWorkType.FREE;
			connection.reconnectCount++;
			String msg = "reconnect device with count=" + connection.reconnectCount;
			LogInfo reply = connection.createMessageLogInfo(connection.macAddress, msg, BleActionEventType.Reconnect_Message, null, true);
			connection.print(reply);
			// Protocol type must be non-null here, because toString is called on it. The queue is
			// built in DATA_RECEIVE status.
			Queue packetQueue = PacketQueueFactory.createQueue(connection.deviceInfo.getProtocolType().toString(), connection.deviceInfo,
					ManagerStatus.DATA_RECEIVE);
			connection.connectDevice(connection.macAddress, packetQueue,DeviceWorkType.SYNC_DATA);
		} else if (DeviceWorkType.PAIR_DEVICE == connection.workType) {
			connection.workType = DeviceWorkType.FREE;
			connection.reconnectCount++;
			String msg = "reconnect device with count=" + connection.reconnectCount;
			LogInfo reply = connection.createMessageLogInfo(connection.macAddress, msg, BleActionEventType.Reconnect_Message, null, true);
			connection.print(reply);
			// Pairing uses a DEVICE_PAIR queue, in contrast to the DATA_RECEIVE queue used for
			// sync.
			Queue packetQueue = PacketQueueFactory.createQueue(connection.deviceInfo.getProtocolType().toString(), connection.deviceInfo,
					ManagerStatus.DEVICE_PAIR);
			connection.connectDevice(connection.macAddress, packetQueue,DeviceWorkType.PAIR_DEVICE);
		} else {
			// Any other work type, FREE for example, only logs a failure with the type appended.
			// No reconnect is attempted, and reconnectCount stays unchanged.
			String msg = "failed to reconnect device,bluetooth status error..";
			LogInfo reply = connection.createMessageLogInfo(connection.macAddress, msg+connection.workType, BleActionEventType.Reconnect_Message, null, false);
			connection.print(reply);
		}
	}
}
