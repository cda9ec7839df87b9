/*
 * Turns GATT link events into steps of one WeightScaleConnection, reading and writing its fields
 * directly. Service discovery starts the directive flow, and a finished read or an enabled
 * indication advances it. Each completed write retires the packet just sent before the next one
 * goes out. A disconnect the connection did not request sets the work type to FREE and schedules
 * reconnectTask 5000 ms later.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Link events of a WeChat scale: the flow starts once services are known, WeChat frames go to the
 * framer and each answered write sends the next queued packet.
 */
class ConnectCallback implements GattEventListener {
    final WeightScaleConnection connection;

    ConnectCallback(WeightScaleConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnectionStateChange(String deviceMac, DeviceConnectState connectState, int gattStatus, int connectStatus) {
        connection.cancelReconnect();
        if (DeviceConnectState.DISCONNECTED == connectState) {
            connection.notifyConnectState(connectState);
            // Only a drop the connection did not request is retried; a requested disconnect is
            // reported and nothing more.
            if (!connection.isDisconnectRequested()) {
                connection.workType = com.calrovia.ble.protocol.DeviceWorkType.FREE;
                connection.handler.postDelayed(connection.reconnectTask, 5000L);
            }
        }
    }

    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean result, UUID serviceUuid, UUID characteristicUuid) {
        if (CharacteristicStatus.ENABLE_DONE == status) {
            connection.descriptorEnabled = true;
            // Enabling alone does not advance the flow: the next directive is taken only when data
            // is confirmed and the flow is still at the set-indicate step.
            if (connection.dataConfirmed && connection.workFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {
                connection.handleOperatingState(connection.nextDirective());
            }
        } else if (CharacteristicStatus.READ_DONE == status) {
            connection.handleOperatingState(connection.nextDirective());
        }
    }

    @Override
    public void onServicesDiscovered(List<UUID> uuidList, Queue<GattCharacteristicInfo> queue, Queue<GattCharacteristicInfo> infoQueue) {
        // Without known services the link is cancelled and no directive runs.
        if (connection.services == null || connection.services.isEmpty()) {
            connection.resetAndDisconnect(DisconnectStatus.CANCEL);
            return;
        }
        connection.handleOperatingState(connection.nextDirective());
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        ResponsePacket sent = connection.currentPacket;
        // The queue head is removed only when it is the same object as currentPacket, so other
        // write completions leave the queue as it is; sendNextPacket runs either way.
        if (sent != null && connection.commandQueue.peek() == sent) {
            connection.commandQueue.poll();
            connection.currentPacket = null;
        }
        connection.sendNextPacket();
    }

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Each notification removes the pending no-data timeout before the frame is handled.
        connection.handler.removeCallbacks(connection.deviceTimeoutTask);
        connection.bluetoothConnector.handleWechatPacket(characteristicUuid, data);
    }

    @Override
    public void onMessage(String message) {
    }
}
