/*
 * Runs when the connection watchdog fires: with Bluetooth off it only logs, and otherwise it
 * cancels the watchdog and either stops or starts another reconnect, depending on reconnectCount.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

class DisconnectTask implements Runnable {

	final PairingSyncManager connection;

	DisconnectTask(PairingSyncManager connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		BleAdapter bleAdapter = BleAdapter.getInstance();

		if (!bleAdapter.isEnabled()) {
			String errorMsg = "unhandle connection request,bluetooth status error..";
			LogInfo reply = connection.createMessageLogInfo(connection.macAddress, errorMsg, BleActionEventType.Reconnect_Message, null, false);
			connection.print(reply);
			return;
		}

		// give up after the third reconnect attempt
		if (connection.reconnectCount == 3) {
			connection.cancelDisconnectTask();
		} else {
			connection.cancelDisconnectTask();
			connection.cancelReconnect();
			connection.tryReconnect();
		}
	}
}
