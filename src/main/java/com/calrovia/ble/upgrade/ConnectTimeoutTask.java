/*
 * Connect timeout for the upgrade. If it runs while connectStarted is still set, it clears the
 * flag, reports UPGRAGE_FAILURE with code 21 and cancels the upgrade request.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;

class ConnectTimeoutTask implements Runnable {
    final PedometerUpgradeHandler controller;

    ConnectTimeoutTask(PedometerUpgradeHandler handler) {
        this.controller = handler;
    }

    @Override
    public void run() {
        // The callbacks that end a connect attempt clear connectStarted, so a task that still runs
        // after them does nothing. Clearing the flag here makes the task act only once.
        if (this.controller.connectStarted) {
            this.controller.connectStarted = false;
            BleLog.log(this, "connect time out,cancel upgrade processing....", 3);
            ActionReporter.getInstance().report(this.controller.sourceMac, BleActionEventType.Connect_Timeout, true, "connect time out,cancel upgrade processing....", null);
            this.controller.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 21);
            this.controller.cancelUpgradeRequest();
        }
    }
}
