/*
 * Turns each connection-check notification from the Bluetooth adapter into a message with arg1 set
 * to 18, queued on the detector's handler thread.
 */
package com.calrovia.ble.connection;

import android.os.Message;

import com.calrovia.ble.bluetooth.ConnectionCheckListener;

/**
 * 连接是否可用的回调
 */
class ConnectionCheckCallback implements ConnectionCheckListener {

    final ConnectionDetector detector;

    ConnectionCheckCallback(ConnectionDetector detector) {
        this.detector = detector;
    }

    /**
     * 用于检测蓝牙连接状态,给连接检测发送消息
     */
    @Override
    public void onConnectionCheck() {
        synchronized (this) {
            // detectHandler is created only by ConnectionDetector.init, so this relies on init
            // having run first.
            Message message = detector.detectHandler.obtainMessage();
            message.arg1 = 18;
            detector.detectHandler.sendMessage(message);
        }
    }
}
