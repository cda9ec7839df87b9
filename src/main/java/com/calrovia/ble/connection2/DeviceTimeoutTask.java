package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.log.report.bean.BleActionEventType;

/**
 * The scale sent nothing for too long after connecting: the link is dropped.
 */
class DeviceTimeoutTask implements Runnable {
    final WeightScaleConnection connection;

    DeviceTimeoutTask(WeightScaleConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.print(connection.createMessageLogInfo(connection.macAddress, "device timeout, no data..", BleActionEventType.Connect_Timeout, null, false));
        connection.resetAndDisconnect(DisconnectStatus.CANCEL);
    }
}
