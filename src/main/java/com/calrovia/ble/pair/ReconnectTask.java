/*
 * Runnable that reconnects a DevicePairWorker's device for pairing. With Bluetooth on, it sets the
 * work type to FREE and increments reconnectCount. It then pushes a log event carrying the count,
 * builds a new packet queue for the device's protocol in DEVICE_PAIR mode, and connects with
 * PAIR_DEVICE work type. With Bluetooth off it only pushes a failure event and does not increment
 * the count.
 */
package com.calrovia.ble.pair;

import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.Queue;

class ReconnectTask implements Runnable {

    final DevicePairWorker owner;

    ReconnectTask(DevicePairWorker worker) {
        owner = worker;
    }

    @Override
    public void run() {
        if (!BleAdapter.getInstance().isBluetoothEnabled()) {
            owner.onPushEvent(owner.createMessageLogInfo(owner.macAddress, "failed to reconnect device,bluetooth status error..", BleActionEventType.Reconnect_Message, null, false));
            return;
        }
        owner.workType = DeviceWorkType.FREE;
        // The count is incremented before it is logged, so if it starts at 0 the first attempt
        // reports count=1.
        owner.reconnectCount++;
        String logText = "reconnect device with count=" + owner.reconnectCount;
        owner.onPushEvent(owner.createMessageLogInfo(owner.macAddress, logText, BleActionEventType.Reconnect_Message, null, true));
        // A new queue is built on each attempt, so the pairing packets are sent again from the
        // start.
        Queue queue = PacketQueueFactory.createQueue(owner.deviceInfo.getProtocolType().toString(), owner.deviceInfo, ManagerStatus.DEVICE_PAIR);
        owner.connect(owner.macAddress, queue, DeviceWorkType.PAIR_DEVICE);
    }

}
