/*
 * Scan callback used for device registration. Each found device is posted as code 1 to the
 * manager's handler. When the scan finishes, scanning is stopped and every device in
 * manager.deviceMap is registered with the manager's listener. Devices of protocol A3 are skipped,
 * and if any were seen the scan state is updated with true.
 */
package com.calrovia.ble.connection2;

import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.scan.BleScanner;
import com.calrovia.ble.scan.ScanCallback;

import java.util.Map;

/**
 * 注册广播回调
 */
class DeviceRegistryCallback extends ScanCallback {

    final DeviceManager manager;
    DeviceRegistryCallback(DeviceManager m) {
        this.manager = m;
    }

    @Override
    public void onScanFinished() {
        synchronized (this) {
            BleScanner.getInstance().stopScan();
            if (manager.deviceMap != null && manager.deviceMap.size() > 0) {
                Map<String, LsDeviceInfo> deviceList = manager.deviceMap;
                boolean needRegisterFlag = false;
                for (Map.Entry<String, LsDeviceInfo> item : deviceList.entrySet()) {
                    LsDeviceInfo deviceInfo = item.getValue();
                    // A null protocol type is registered normally. A non-null string that is no
                    // ProtocolType constant name makes valueOf throw IllegalArgumentException, and
                    // the rest of the loop is lost.
                    if (deviceInfo.getProtocolType() != null && ProtocolType.A3 == ProtocolType.valueOf(deviceInfo.getProtocolType())) {
                        needRegisterFlag = true;
                        continue;
                    }
                    manager.registerDevice(deviceInfo, manager.listener);
                }
                // One flag covers all skipped A3 devices, so updateScanState(true) is called at
                // most once per finish.
                if (needRegisterFlag) {
                    manager.updateScanState(true);
                }
            }
        }
    }

    @Override
    public void onDeviceFound(String macAddress, LsDeviceInfo deviceInfo) {
        if (deviceInfo == null || macAddress == null) {
            return;
        }
        Message msg = manager.handler.obtainMessage();
        msg.arg1 = 1;
        msg.obj = deviceInfo;
        manager.handler.sendMessage(msg);
    }
}
