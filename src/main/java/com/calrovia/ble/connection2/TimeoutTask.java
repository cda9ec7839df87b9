/*
 * Runnable run when a message worker takes too long. It frees the manager, drops the pending
 * worker, logs the timeout, and cancels and clears the active worker. It then checks for
 * DATA_RECEIVE.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.log.report.bean.BleActionEventType;

class TimeoutTask implements Runnable {
    final DeviceManager manager;
    TimeoutTask(DeviceManager m) {this.manager = m;}
    @Override
    public void run() {
        manager.setManagerStatus(ManagerStatus.FREE, "on message worker timesout..");
        manager.pendingWorker = null;
        if (manager.worker != null) {
            // The log comes before the cancel because the MAC is read from the worker, which is
            // set to null right after.
            manager.print(manager.createMessageLogInfo(manager.worker.getMacAddress(), "connection timesout,cancel message worker now...",
                    BleActionEventType.Warning_Message, null, true));
        }

        // Removes any other queued run of this timeout so that the cleanup is not repeated.
        manager.handler.removeCallbacks(manager.timeoutTask);
        if (manager.worker != null) {
            manager.worker.cancel();
            manager.worker = null;
        }
        if (ManagerStatus.DATA_RECEIVE == manager.status) {
            manager.restartDataReceive();
        }
    }
}
