/*
 * Turns each scan callback into a BleScanResults bean and posts it to the scanner's handler as a
 * message with arg1 = 3, so results are processed on that handler's thread. Results that lack an
 * address or a scan record are logged and dropped.
 */
package com.calrovia.ble.scan;

import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bluetooth.BaseScanCallback;
import com.calrovia.ble.log.BleLog;

/**
 * 结果监听器
 */
class ScanResultListener extends BaseScanCallback {

    final BleScanner scanner;


    ScanResultListener(BleScanner scanner) {
        this.scanner = scanner;
    }


    @Override
    public void onScanResult(String deviceName, String macAddress, byte[] scanRecord, int rssi) {
        // The lock is on this listener, so calls on the same instance build and post their
        // messages one at a time.
        synchronized (this) {
            // An empty address counts as missing, but a null device name is still accepted.
            if (macAddress == null || macAddress.length() <= 0 || scanRecord == null) {
                BleLog.log(this, "Failed to parse scan results with null value(address=" + macAddress + ";scanRecord=" + scanRecord + ")", 3);
                return;
            }

            BleScanResults scanResults = new BleScanResults();
            scanResults.setName(deviceName);
            scanResults.setAddress(macAddress);
            scanResults.setRssi(rssi);
            scanResults.setScanRecord(scanRecord);

            Message message = scanner.handler.obtainMessage();
            // scan result event
            message.arg1 = 3;
            message.obj = scanResults;
            scanner.handler.sendMessage(message);
        }
    }
}
