/*
 * Handles a failed connection attempt on the shared MessageReminderDevice. With Bluetooth off it
 * only logs; otherwise it resets the device, frees it and posts its retry task to run five seconds
 * later.
 */
package com.calrovia.ble.message;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.report.bean.BleActionEventType;

class ConnectFailTask implements Runnable {

	final MessageReminderDevice manager;

	ConnectFailTask(MessageReminderDevice manager) {
		this.manager = manager;
	}

	public void run() {
		if (BleAdapter.getInstance().isBluetoothEnabled() == false) {
			manager.print(manager.createMessageLogInfo(manager.macAddress,
					"unhandle connection request,bluetooth status error..",
					BleActionEventType.Reconnect_Message, null, false));
		} else {
			manager.reset();
			// Any pending retry is dropped before posting, so this delayed post does not stack on
			// an earlier one.
			manager.cancelRetryTask();
			manager.workType = DeviceWorkType.FREE;
			manager.handler.postDelayed(manager.retryTask, 5 * 1000);
		}
	}
}
