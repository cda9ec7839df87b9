/*
 * When Bluetooth is on, reconnects to targetMac: it resets workType to FREE, counts the attempt in
 * retryCount and restarts startSync with the saved directiveBackup.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.DeviceWorkType;

class ReconnectTask implements Runnable {
    final PedometerUpgradeHandler controller;

    ReconnectTask(PedometerUpgradeHandler handler) {
        this.controller = handler;
    }

    @Override
    public void run() {
        // With Bluetooth off, nothing happens and retryCount stays unchanged.
        if (BleAdapter.getInstance().isBluetoothEnabled()) {
            // workType goes back to FREE before startSync. retryCount has no limit here; the count
            // only appears in the log and the report message.
            this.controller.workType = DeviceWorkType.FREE;
            this.controller.retryCount++;
            String message = "reconnect device with count=" + this.controller.retryCount;
            BleLog.log(this, message, 3);
            ActionReporter.getInstance().report(this.controller.sourceMac, BleActionEventType.Reconnect_Message, true, message, null);
            this.controller.startSync(this.controller.targetMac, this.controller.directiveBackup);
        }
    }
}
