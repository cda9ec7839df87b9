package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.scan.BleScanner;

/**
 * Ends the upgrade scan when its time limit passes without a result.
 */
class ScanTimeoutTask implements Runnable {
    final PedometerUpgradeHandler controller;

    ScanTimeoutTask(PedometerUpgradeHandler handler) {
        this.controller = handler;
    }

    @Override
    public void run() {
        // deviceFound makes this run at most once per scan. The task stops the scan and reports
        // failure code 15, but does not call abort.
        if (!this.controller.deviceFound) {
            BleLog.log(this, "scan time out,cancel upgrade processing....", 3);
            ActionReporter.getInstance().report(this.controller.sourceMac, BleActionEventType.Scan_Timeout, true, "scan time out,cancel upgrade processing....", null);
            this.controller.deviceFound = true;
            BleScanner.getInstance().stopScan();
            this.controller.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 15);
        }
    }
}
