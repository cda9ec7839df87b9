/*
 * Callback for device upgrade reporting: one method gives a status with progress keyed by
 * broadcast ID, the other gives step progress keyed by MAC address.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;

public interface UpgradeCallback {
    void onUpgradeStatus(String broadcastId, DeviceUpgradeStatus status,int progress);
    void onUpgradeProgress(String mac, int total, int step, int progress);
}
