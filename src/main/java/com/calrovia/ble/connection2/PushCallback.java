/*
 * Push listener for a call message send. It runs the same cleanup on failure and on success: it
 * cancels and clears the manager's worker, removes the pending timeout task, and sets the status
 * to FREE with a reason string. It then checks for DATA_RECEIVE, just as TimeoutTask does.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.push.BasePushListener;

/**
 * 推送回调
 */
class PushCallback extends BasePushListener {
    final DeviceManager manager;
    PushCallback(DeviceManager m) {
        this.manager = m;
    }
    @Override
    public void onFailure(int failedType) {
        if (manager.worker != null) {
            manager.worker.cancel();
            manager.worker = null;
        }
        // Removing the timeout keeps TimeoutTask from running the same cleanup again after the
        // send has already finished.
        manager.handler.removeCallbacks(manager.timeoutTask);
        manager.setManagerStatus(ManagerStatus.FREE, "on call message send failure");
        if (ManagerStatus.DATA_RECEIVE == manager.status) {
            manager.restartDataReceive();
        }
    }
    @Override
    public void onSuccess(String macAddress) {
        if (manager.worker != null) {
            manager.worker.cancel();
            manager.worker = null;
        }
        manager.handler.removeCallbacks(manager.timeoutTask);
        manager.setManagerStatus(ManagerStatus.FREE, "on call message send success");
        if (ManagerStatus.DATA_RECEIVE == manager.status) {
            manager.restartDataReceive();
        }
    }
}
