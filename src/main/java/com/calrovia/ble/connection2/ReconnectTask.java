/*
 * Runnable that reconnects the device of a WeightScaleConnection. When Bluetooth is unavailable it
 * only logs a reconnect message. Otherwise it counts the attempt, logs and reports it, builds a
 * packet queue for the WECHAT_WEIGHT_SCALE protocol in DATA_RECEIVE status, and connects to the
 * stored MAC with work type SYNC_DATA.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.DeviceWorkType;

import java.util.Queue;

/**
 * 底层通信设备断开连接(或重连设备)
 */
class ReconnectTask implements Runnable {
    final WeightScaleConnection connection;
    ReconnectTask(WeightScaleConnection c) {
        this.connection = c;
    }

    @Override
    public void run() {
        // When the adapter check fails, retryCount is left unchanged, so only real connect
        // attempts are counted.
        if (!BleAdapter.getInstance().isBluetoothAvailable()) {
            String errorMessage = "failed to reconnect device,bluetooth status error..";
            connection.print(connection.createMessageLogInfo(connection.macAddress, errorMessage,
                    BleActionEventType.Reconnect_Message, null, false));
        }
        else {
            // The count grows by one for each attempt, so the second run logs count=2; it is not
            // reset here.
            connection.retryCount = connection.retryCount + 1;
            String msg = "reconnect device with count=" + connection.retryCount;
            BleLog.log(this, msg, 1);
            ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Reconnect_Message, true, msg, null);
            // The protocol is fixed to WECHAT_WEIGHT_SCALE whatever protocol the stored deviceInfo
            // reports.
            Queue packetQueue = PacketQueueFactory.createQueue(
                    ProtocolType.WECHAT_WEIGHT_SCALE.toString(), connection.deviceInfo, ManagerStatus.DATA_RECEIVE);
            connection.connect(connection.macAddress, packetQueue, DeviceWorkType.SYNC_DATA);
        }
    }


}
