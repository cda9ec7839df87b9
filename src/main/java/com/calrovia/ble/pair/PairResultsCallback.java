/*
 * Turns DeviceListener events into Messages sent to CentreDevice.messageHandler, so they are
 * handled on that handler's thread rather than the calling one. Pairing results use arg1 8, with 0
 * or -1 in arg2. Discovered user lists use 9, and confirmations of a user info write use 12.
 * onDataReceived does nothing.
 */
package com.calrovia.ble.pair;

import android.os.Message;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WriteSuccessMessage;
import com.calrovia.ble.bean.constant.PairedResultsStatus;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.push.PushManager;

import java.util.List;
import java.util.UUID;

class PairResultsCallback extends DeviceListener {

    final CentreDevice owner;

    PairResultsCallback(CentreDevice object) {
        super();
        owner = object;
    }

    @Override
    public void onPairingResult(LsDeviceInfo deviceInfo, PairedResultsStatus status) {

        // PAIR_SUCCESSFULLY becomes 0, and every other status, including null, becomes -1.
        int isSuccessful = -1;
        if (PairedResultsStatus.PAIR_SUCCESSFULLY == status) {
            isSuccessful = 0;
        }

        // For the blood pressure command-start protocol, the broadcast ID becomes the MAC without
        // colons, so AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF. A null protocol type would throw
        // NullPointerException on equals.
        if (deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
            if (deviceInfo.getMacAddress() != null) {
                deviceInfo.setBroadcastID(deviceInfo.getMacAddress().replace(":", ""));
            }
        }
        Message msg = owner.messageHandler.obtainMessage();
        msg.obj = deviceInfo;
        msg.arg1 = 8;
        msg.arg2 = isSuccessful;
        owner.messageHandler.sendMessage(msg);
    }

    @Override
    public void onDataReceived(LsDeviceInfo info, byte[] value, UUID serviceUUID) {
    }


    @Override
    public void onProductUserInfo(String macAddress, String deviceId, String memberId, ProductUserInfoType userInfoType) {
        BleLog.write(this, "receive call back for user info write successfully...", 3);
        WriteSuccessMessage msg = new WriteSuccessMessage();
        msg.setMacAddress(macAddress);
        msg.setDeviceId(deviceId);
        msg.setMemberId(memberId);
        msg.setUserInfoType(userInfoType);
        // The push notification is sent on the calling thread, before the message reaches the
        // handler.
        PushManager.getInstance().notifyUserInfoWritten(userInfoType);
        Message message = owner.messageHandler.obtainMessage();
        message.obj = msg;
        message.arg1 = 12;
        owner.messageHandler.sendMessage(message);
    }



    @Override
    public void onDevicesFound(String macAddress, List broadcastList) {
        HandlerMessage info = new HandlerMessage();
        info.setMacAddress(macAddress);
        info.setData(broadcastList);
        Message msg = owner.messageHandler.obtainMessage();
        msg.obj = info;
        msg.arg1 = 9;
        owner.messageHandler.sendMessage(msg);
    }



}
