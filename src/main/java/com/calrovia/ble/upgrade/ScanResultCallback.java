/*
 * Forwards usable scan results to the manager's handler as a message with arg1 6 and the result in
 * obj, so the handler processes them instead of the scan callback.
 */
package com.calrovia.ble.upgrade;

import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.scan.ScanCallback;

class ScanResultCallback extends ScanCallback {
    final MomboPlusDfuManager manager;

    ScanResultCallback(MomboPlusDfuManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScanResult(BleScanResults bleScanResults) {
        // Results that have no address or no scan record are dropped without a message.
        if (bleScanResults == null || bleScanResults.getAddress() == null || bleScanResults.getScanRecord() == null) {
            return;
        }
        Message msg = this.manager.handler.obtainMessage();
        msg.arg1 = 6;
        msg.obj = bleScanResults;
        this.manager.handler.sendMessage(msg);
    }
}
