/*
 * Runnable that posts a restart-scan message (arg1 = 1) to the scanner's handler, but only when
 * the handler exists and the Bluetooth adapter is enabled; otherwise running it does nothing.
 */
package com.calrovia.ble.scan;

import android.os.Message;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.BleLog;

/**
 * 重启scan
 */
class RestartScanTask implements Runnable {

    final BleScanner scanner;

    RestartScanTask(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.handler != null && BleAdapter.getInstance().isEnabled()) {
            BleLog.log(this, "restart scan after 10 seconds.... ", 2);
            Message restartMessage = scanner.handler.obtainMessage();
            // restart scan event
            restartMessage.arg1 = 1;
            scanner.handler.sendMessage(restartMessage);
        }
    }
}
