/*
 * Handler on a given looper holding a WeightScaleConnection; its handleMessage does nothing with
 * any message.
 */
package com.calrovia.ble.connection2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class IdleMessageHandler extends Handler {

    final WeightScaleConnection connection;
    public IdleMessageHandler(WeightScaleConnection c, Looper looper) {
        super(looper);
        this.connection = c;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.obj == null) {

        }
    }
}
