/*
 * Receives GATT callbacks for one DevicePairWorker and turns them into steps of its pairing flow.
 * Service discovery stores the notify and write characteristic queues and the service UUID on the
 * worker, resolves the protocol type from that UUID, and starts the first directive. After that,
 * each write acknowledgement or READ_DONE status moves the flow forward. Incoming notifications
 * are routed by their first byte to password, random number, user list or user info handling. Each
 * message restarts the pairing timeout, and a disconnect that was not requested during pairing
 * either finishes result processing or starts a reconnect.
 */
package com.calrovia.ble.pair;

import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.core.BleConstants;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.parser.PacketParser;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class ConnectListener implements GattEventListener {


    final DevicePairWorker owner;

    ConnectListener(DevicePairWorker worker) {
        owner = worker;
    }
    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID serviceUUID, UUID characteristicID) {
        if (CharacteristicStatus.READ_DONE == status) {
            // READ_DONE starts the next directive directly and is not forwarded to the owner,
            // unlike ENABLE_DONE.
            owner.executeOperation(owner.nextDirective());
        } else if (CharacteristicStatus.ENABLE_DONE == status) {
            // The flag is set before forwarding, so the owner already sees descriptorEnabled as
            // true when it handles ENABLE_DONE.
            owner.descriptorEnabled = true;
            owner.onCharacteristicStatus(status);
        }
    }

    @Override
    public void onMessage(String message) {
        // Removing the pending task before posting it again leaves one timeout queued, so pairing
        // times out DEVICE_PAIR_TIME_OUT after the latest message rather than after the first. The
        // timeout is only touched when the worker handler exists.
        if (owner.workerHandler != null) {
            owner.workerHandler.removeCallbacks(owner.timeoutTask);
            owner.workerHandler.postDelayed(owner.timeoutTask, BleConstants.DEVICE_PAIR_TIME_OUT);
        }
    }

    @Override
    public void onConnectionStateChange(String macAddress, DeviceConnectState state, int errorCode, int newState) {
        // Every state change is reported to the worker before the DISCONNECTED handling below
        // runs.
        owner.notifyConnectState(state);
        if (DeviceConnectState.DISCONNECTED == state) {
            // A requested disconnect reports REQUEST and ends the worker thread. Any other
            // disconnect is handled only while the worker thread still exists. It always cancels
            // the reconnect, and acts further only in PAIR_DEVICE work.
            if (owner.isDisconnectRequested()) {
                owner.onDisconnect(DisconnectStatus.REQUEST);
                owner.quitWorkerThread();
            } else if (owner.workerThread != null){
                owner.cancelReconnect();
                // 当配对中设备异常断开并且数据已经配对结束，不再重连，直接结束
                if (DeviceWorkType.PAIR_DEVICE == owner.workType) {
                    // If the flow had already reached the results-processing step, running that
                    // step again finishes pairing without reconnecting.
                    if (OperatingDirective.OPERATING_PAIRED_RESULTS_PROCESS == owner.workFlow) {
                        owner.executeOperation(owner.workFlow);
                    } else {
                        // 配对中断开重连，必须上传记录
                        ActionReporter.getInstance().report(owner.macAddress, BleActionEventType.Abnormal_Disconnect, true, owner.getWorkingStatus(), null);
                        owner.reconnect();
                    }
                }
            }

        }
    }

    @Override
    public void onServicesDiscovered(List services, Queue notifyCharacteristics, Queue writeCharacteristics) {
        owner.cancelReconnect();
        // The notify characteristics are only logged here, and the loop does not change the queue.
        Iterator it = notifyCharacteristics.iterator();
        while (it.hasNext()) {
            GattCharacteristicInfo gci = (GattCharacteristicInfo) it.next();
            BleLog.write(this, "source notify characteristic :" + gci.toString(), 3);
        }
        owner.notifyCharacteristics = notifyCharacteristics;
        owner.infoCharacteristics = writeCharacteristics;
        // The first discovered service is taken as the device service. An empty list would throw
        // IndexOutOfBoundsException from get(0).
        owner.serviceUuid = (UUID) services.get(0);
        owner.protocolType = BleUtils.getProtocolTypeByUuid(owner.serviceUuid);

        // An unknown service UUID leaves protocolType null. The worker then disconnects with
        // CANCEL and no CONNECTED_SUCCESS state is reported.
        if (owner.protocolType != null) {
            owner.deviceInfo.setProtocolType(owner.protocolType.toString());
            owner.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            BleLog.write(this, "current discovered service-" + owner.serviceUuid + " ;protocol type-" + owner.protocolType, 3);
            owner.executeOperation(owner.nextDirective());
        } else {
            BleLog.write(this, "Error,failed to get device protocol..." + services.toString(), 1);
            owner.onDisconnect(DisconnectStatus.CANCEL);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        // Each write acknowledgement advances the worker by one operation, whatever characteristic
        // it came from.
        owner.advanceOperation();
    }

    @Override
    public void onCharacteristicRead(UUID serviceUUID, UUID characteristicUUID, byte[] value) {

    }

    @Override
    public void onCharacteristicChanged(UUID serviceUUID, UUID characteristicUUID, byte[] value) {


        // The packet type is read from value[0] without a length check, so an empty array would
        // throw ArrayIndexOutOfBoundsException. Packets with any other first byte are ignored.
        if (value[0] == (byte) 0xA0) {
            // the password packet itself is not written to the log
            BleLog.write(this, "receive push data(0xa0) password", 3);
            owner.savePassword(value);
        } else if (value[0] == (byte) 0xA1) {
            BleLog.write(this, "receive push data(0xa1) random—" + BleUtils.bytesToDashHex(value), 3);
            owner.saveRandomNumber(value);
        } else if (value[0] == (byte) 0x83) {
            BleLog.write(this, "receive push data(0x83) user list—" + BleUtils.bytesToDashHex(value), 3);
            owner.addUserInfo(value);
        } else if (value[0] == (byte) 0xC0) {
            BleLog.write(this, "receive push data(0xc0) user info—" + BleUtils.bytesToDashHex(value), 3);
            // The user info is parsed even when there is no listener, but it is only delivered
            // when getDeviceListener() returns one.
            WeightUserInfo user = PacketParser.parseWeightUserInfo(value);
            if (owner.getDeviceListener() != null) {
                owner.getDeviceListener().onUserInfo(user);
            }
        }
    }


}
