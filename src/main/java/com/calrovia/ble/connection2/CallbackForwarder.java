/*
 * Turns device-layer callbacks into android Messages on the manager's handler, so that the real
 * handling runs later on that handler's looper. The kind of event is tagged in arg1: 7 device
 * info, 2 parsed packet, 11 raw characteristic data, 10 user info, 4 caller service state, 5
 * connect state, 12 user info write success. Each code matches a branch of
 * CallbackHandler.handleMessage, so the two files must change together. Disconnects are the one
 * event handled directly: the device is removed from the scanner and the manager, and the scan
 * state is updated. Most methods lock on this forwarder instance, so callbacks arriving from
 * different threads post one at a time.
 */
package com.calrovia.ble.connection2;

import android.os.Message;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.WriteSuccessMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.scan.BleScanner;

import java.util.UUID;

/**
 * SDK内部的数据回调转发
 */
class CallbackForwarder extends DeviceListener {
    /**
     * Owner whose handler receives every message posted here and whose state is changed directly
     * on disconnect.
     */
    final DeviceManager manager;
    CallbackForwarder(DeviceManager m) {
        this.manager = m;
    }
    @Override
    public void onDeviceInfo(LsDeviceInfo deviceInfo) {
        synchronized (this) {
            // A null device is dropped here; if it were posted, CallbackHandler would reject the
            // null obj with a warning anyway.
            if (deviceInfo == null) {
                return;
            }
            Message msg = manager.handler.obtainMessage();
            msg.obj = deviceInfo;
            // Code 7 is delivered unchanged to manager.listener.onReceiveDeviceInfo, and only if a
            // listener is set.
            msg.arg1 = 7;
            manager.handler.sendMessage(msg);
        }

    }
    @Override
    public void onPacketReceived(LsDeviceInfo deviceInfo, String sourceData, PacketProfile commandType) {
        synchronized (this) {
            BleLog.log(this, "Data Results: CommandType=" + commandType +"; sourceData="+ sourceData, 3);
            // An empty string is treated like null: it is reported as a warning and logged, and
            // nothing is posted.
            if (deviceInfo == null || sourceData == null || sourceData.length() <= 0) {
                String errorMsg = "failed to return measure data,is null; device=" + deviceInfo + ";data=" + sourceData;
                ActionReporter.getInstance().report(null, BleActionEventType.Warning_Message, true, errorMsg, null);
                BleLog.log(this, errorMsg, 1);
                return;
            }
            HandlerMessage msg = new HandlerMessage();
            msg.setData(sourceData);
            msg.setLsDevice(deviceInfo);
            msg.setPacketType(commandType);
            Message dataMsg = manager.handler.obtainMessage();
            dataMsg.obj = msg;
            dataMsg.arg1 = 2;
            // arg2 repeats the command value as an int, but the code 2 branch of CallbackHandler
            // reads only obj and passes the HandlerMessage to handlePacketMessage.
            dataMsg.arg2 = commandType.getCommndValue();
            manager.handler.sendMessage(dataMsg);
        }
    }
    @Override
    public void onDataReceived(LsDeviceInfo deviceInfo, byte[] value, UUID characteristicUUID) {
        if (deviceInfo == null || value == null) {
            String msg = "failed to callback measure data,is null";
            manager.print(manager.createLogInfo(msg, 1));
        }
        HandlerMessage msg = new HandlerMessage();
        msg.setLsDevice(deviceInfo);
        msg.setData(value);
        msg.setCharacteristicName(characteristicUUID);
        Message dataMsg = manager.handler.obtainMessage();
        // Code 11 leads to handleDataReceived, which casts the data back to byte[], so the data
        // must stay a byte array.
        dataMsg.arg1 = 11;
        dataMsg.obj = msg;
        manager.handler.sendMessage(dataMsg);
    }
    @Override
    public void onUserInfo(WeightUserInfo userInfo) {
        // There is no null check; a null userInfo gives a message with a null obj, which
        // CallbackHandler logs and drops.
        Message dataMsg = manager.handler.obtainMessage();
        dataMsg.obj = userInfo;
        dataMsg.arg1 = 10;
        manager.handler.sendMessage(dataMsg);
    }
    @Override
    public void onCallerServiceState(String macAddress, CallerServiceState state) {
        synchronized (this) {
            BleLog.log(this, "on caller service state change..."+state, 3);
            // Only UNAVAILABLE maps to 1, and every other state, null included, maps to 0.
            // CallbackHandler turns 0 back into AVAILABLE, so a null state arrives as AVAILABLE.
            int data = (CallerServiceState.UNAVAILABLE==state?1:0);
            Message dataMsg = manager.handler.obtainMessage();
            dataMsg.obj = macAddress;
            dataMsg.arg2 = data;
            dataMsg.arg1 = 4;  //如需更改，需与 CallbackHandler 一致
            manager.handler.sendMessage(dataMsg);
        }
    }

    /**
     * 蓝牙连接状态变更回调
     */
    @Override
    public void onConnectStateChange(String macAddress, DeviceConnectState state, BaseBleWorker handler) {
        // State, MAC and protocol worker travel together in one HandlerMessage. Code 5 calls
        // handleConnectStateChange and then updateScanState(false), unless the worker is a
        // MessageReminderDevice.
        synchronized (this) {
            HandlerMessage msg = new HandlerMessage();
            msg.setConnectState(state);
            msg.setMacAddress(macAddress);
            msg.setProtocolHandler(handler);
            Message dataMsg = manager.handler.obtainMessage();
            dataMsg.arg1 = 5;
            dataMsg.obj = msg;
            manager.handler.sendMessage(dataMsg);
        }

    }
    @Override
    public void onProductUserInfo(final String macAddress, String deviceId, String memberId, ProductUserInfoType infoType) {
        BleLog.log(this, "receive call back for user info write successfully >>" + infoType, 3);
        WriteSuccessMessage bean = new WriteSuccessMessage();
        bean.setDeviceId(deviceId);
        bean.setMemberId(memberId);
        bean.setUserInfoType(infoType);
        // The push manager is told at once on the calling thread. The listener side, through code
        // 12 and handleWriteSuccess, runs later on the handler thread.
        PushManager.getInstance().onUserInfoWriteSuccess(infoType, macAddress, deviceId);
        Message msg = manager.handler.obtainMessage();
        msg.obj = bean;
        msg.arg1 = 12;
        manager.handler.sendMessage(msg);
    }

    /**
     * 通知连接断开
     */
    @Override
    public void onDeviceDisconnected(LsDeviceInfo deviceInfo) {
        synchronized (this) {
            // The MAC address is required because the scanner removal is keyed by it, while the
            // manager's connected-device removal uses the broadcast ID.
            if (deviceInfo == null || deviceInfo.getMacAddress() == null) {
                return;
            }
            BleScanner.getInstance().removeScanDevice(deviceInfo.getMacAddress());
            manager.removeConnectedDevice(deviceInfo.getBroadcastID());
            // The scan state is then updated with true, the same call DeviceRegistryCallback makes
            // when A3 devices were skipped.
            manager.updateScanState(true);
        }
    }
}
