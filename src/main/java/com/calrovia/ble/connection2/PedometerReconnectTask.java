/*
 * Reconnects a PedometerProtocol manager: it checks the adapter, increments and reports
 * retryCount, builds a DATA_RECEIVE packet queue from the stored protocol type, and connects
 * either through the stored BluetoothDevice or by MAC address.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

import java.util.Queue;

class PedometerReconnectTask implements Runnable {

	final PedometerProtocol manager;

	PedometerReconnectTask(PedometerProtocol manager) {
		this.manager = manager;
	}
	@Override
	public void run() {
		try {
			if (!BleAdapter.getInstance().isEnabled()) {
				String errorMsg = "failed to reconnect device,bluetooth status error..";
				LogInfo reply = manager.createMessageLogInfo(manager.macAddress, errorMsg, BleActionEventType.Reconnect_Message, null, false);
				manager.print(reply);
				return;
			}
			// The count goes up before the attempt is made, so the first run logs count=1.
			manager.retryCount++;
			String msg = "reconnect device with count=" + manager.retryCount;
			BleLog.log(this, msg, 1);
			ActionReporter.getInstance().report(manager.macAddress, BleActionEventType.Reconnect_Message, true, msg, null);
			Queue packetQueue = PacketQueueFactory.createQueue(manager.deviceInfo.getProtocolType(),manager.deviceInfo, ManagerStatus.DATA_RECEIVE);
			// When connecting is set, the stored device is reused with the current callEnabled and
			// workType. Otherwise the connection is made by address and always in SYNC_DATA mode.
			if(manager.connecting){
				manager.connect(manager.bluetoothDevice, packetQueue, manager.callEnabled, manager.workType);
			}else{
				manager.connectByAddress(manager.macAddress, packetQueue,DeviceWorkType.SYNC_DATA);
			}
		} catch (Exception e) {
			// Any exception is reported as a warning, and this task schedules no further retry.
			e.printStackTrace();
			ActionReporter.getInstance().report(manager.macAddress, BleActionEventType.Warning_Message, false,
					"failed to reconnect device,has exception...", null);
		}
	}
}
