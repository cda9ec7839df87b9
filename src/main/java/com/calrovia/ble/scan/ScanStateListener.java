/*
 * Relays stability callbacks to the scanner's handler as messages that carry no payload and differ
 * only in arg1: 4 when stability is confirmed and 5 when it is lost.
 */
package com.calrovia.ble.scan;

import android.os.Message;

import com.calrovia.ble.connection.StabilityCallback;

/**
 * {@link StabilityCallback} implementor, forwards the callbacks to the scanner's handler
 */
class ScanStateListener implements StabilityCallback {

    final BleScanner scanner;


    ScanStateListener(BleScanner scanner) {
        super();
        this.scanner = scanner;
    }


    @Override
    public void onStabilityConfirmed() {
        synchronized (this) {
            // Each call obtains a fresh Message, because a Message must not be sent again while it
            // is still queued.
            Message message = scanner.handler.obtainMessage();
            message.arg1 = 4;
            scanner.handler.sendMessage(message);
        }
    }


    @Override
    public void onStabilityLost() {
        synchronized (this) {
            Message message = scanner.handler.obtainMessage();
            message.arg1 = 5;
            scanner.handler.sendMessage(message);
        }
    }
}
