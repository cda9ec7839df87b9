/*
 * Runnable that handles a connection request for a DevicePairWorker. With Bluetooth enabled it
 * cancels the worker's pending tasks, then disconnects with CANCEL status. With Bluetooth off it
 * only pushes a log event and changes nothing else.
 */
package com.calrovia.ble.pair;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.report.bean.BleActionEventType;

class ConnectRequestTask implements Runnable {

    final DevicePairWorker owner;

    ConnectRequestTask(DevicePairWorker worker) {
        owner = worker;
    }

    @Override
    public void run() {
        if (!BleAdapter.getInstance().isBluetoothEnabled()) {
            owner.onPushEvent(owner.createMessageLogInfo(owner.macAddress, "unhandle connection request,bluetooth status error..", BleActionEventType.Reconnect_Message, null, false));
            return;
        }
        owner.cancelPendingTasks();
        owner.onDisconnect(DisconnectStatus.CANCEL);
    }

}
