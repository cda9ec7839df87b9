/*
 * Handles a connection attempt that timed out on a PedometerProtocol manager: an already
 * successful connection or a disabled adapter only produces a warning log, and otherwise pending
 * timers are cleared, the adapter is reset and a reconnect is scheduled on the manager's handler.
 * The task reads and writes the manager's connectState, workType and handlerQuitting fields
 * directly, so it relies on the same state as the manager's other tasks.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

class ConnectTimeoutTask implements Runnable {

	final PedometerProtocol manager;

	ConnectTimeoutTask(PedometerProtocol manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			// The enum is compared by reference, and a connection already in CONNECTED_SUCCESS is
			// left untouched; only a warning is printed.
			if (DeviceConnectState.CONNECTED_SUCCESS == manager.connectState) {
				StringBuilder builder  = new StringBuilder();
				builder.append("no permission to cancel device connection,");
				builder.append("state=").append(manager.connectState);
				String errorMsg = builder.toString();
				LogInfo reply = manager.createMessageLogInfo(manager.macAddress, errorMsg, BleActionEventType.Warning_Message, null, true);
				manager.print(reply);
				return;
			}
			BleAdapter bleAdapter = BleAdapter.getInstance();

			if (!bleAdapter.isEnabled()) {
				String errorMsg = "unhandle connection request,bluetooth status error..";
				LogInfo reply = manager.createMessageLogInfo(manager.macAddress, errorMsg, BleActionEventType.Warning_Message, null, false);
				manager.print(reply);
				return;
			}
			// Pending read-timeout and reconnect work is cancelled before the reset, so the
			// reconnect posted below is the one that follows this timeout.
			manager.cancelReadTimeout();
			manager.cancelReconnect();
			manager.workType = DeviceWorkType.FREE;
			try {
				// The flag is cleared before the 5-second wait and checked again after it, so if
				// it is set during the wait the post is skipped.
				manager.handlerQuitting = false;
				BleAdapter.getInstance().resetAdapter();
				// Blocks the running thread for 5000 ms after the adapter reset, before the
				// reconnect task is posted.
				Thread.sleep(5000);
				// With no handler thread, or with the handler quitting, no reconnect is scheduled
				// and the timeout ends without a retry.
				if (manager.handlerThread != null && !manager.handlerQuitting)
					manager.handler.post(manager.reconnectTask);
			} catch (InterruptedException e) {
				// If the sleep is interrupted, the reconnect task is posted with the same 5000 ms
				// delay instead.
				ActionReporter.getInstance().report(manager.macAddress, BleActionEventType.Warning_Message, false,
						"failed to reconnect device,has excception when thread sleep...", null);
				e.printStackTrace();
				// 重新连接设备任务再启动
				if (manager.handlerThread != null && !manager.handlerQuitting)
					manager.handler.postDelayed(manager.reconnectTask, 5000);
			}
		} catch (Exception e) {
			// Any exception in the steps above, such as one from resetAdapter or from posting, is
			// logged as a warning and schedules no reconnect.
			LogInfo reply = manager.createMessageLogInfo(manager.macAddress, "faield to handle connection time out,has exception...", BleActionEventType.Warning_Message, null, false);
			manager.print(reply);
			e.printStackTrace();
		}
	}
}
