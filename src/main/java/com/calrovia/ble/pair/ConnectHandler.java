/*
 * Android Handler that processes its messages on the Looper passed to its constructor and keeps
 * the DevicePairWorker it serves in a field.
 */
package com.calrovia.ble.pair;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ConnectHandler extends Handler {

    final DevicePairWorker owner;

    public ConnectHandler(DevicePairWorker worker, Looper looper) {
        super(looper);
        owner = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.obj == null) {

        }
    }
}
