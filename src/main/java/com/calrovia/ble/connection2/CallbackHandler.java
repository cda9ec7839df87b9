/*
 * Runs on the looper it is given and dispatches each message by its arg1 code: scan and connection
 * events go to DeviceManager handler methods, and info events go to the manager's listener.
 * Messages are posted by CallbackForwarder and DeviceRegistryCallback. A message with a null obj,
 * or a null message, is logged as a warning and dropped before any dispatch, and codes without a
 * branch are ignored. Branches that call the listener do nothing when manager.listener is null.
 */
package com.calrovia.ble.connection2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.WriteSuccessMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.message.MessageReminderDevice;

/**
 * 结果数据回调处理
 */
class CallbackHandler extends Handler {
    /**
     * Target of every dispatched call; its listener field is read on each message, so a listener
     * set later is used at once.
     */
    final DeviceManager manager;
    public CallbackHandler(DeviceManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg == null || msg.obj == null) {
            String errorMessage = "faield to callback measure data,obj is null...; msg=" + msg+"; data callback="+ manager.listener;
            manager.print(manager.createMessageLogInfo( null, errorMessage,
                    BleActionEventType.Warning_Message, null, false));
            return;
        }
        // Code 1 comes from DeviceRegistryCallback.onDeviceFound with an LsDeviceInfo.
        if (1 == msg.arg1) {
            LsDeviceInfo ldi = (LsDeviceInfo) msg.obj;
            manager.handleDeviceFound(ldi);
        }
        else if (2 == msg.arg1) {
            HandlerMessage handlerMsg = (HandlerMessage) msg.obj;
            manager.handlePacketMessage(handlerMsg);
        }
        else if (5 == msg.arg1) {
            HandlerMessage handlerMsg = (HandlerMessage) msg.obj;
            manager.handleConnectStateChange(handlerMsg.getMacAddress(), handlerMsg.getConnectState(), handlerMsg.getProtocolHandler());
            // After the connect state is handled, the scan state is updated with false for every
            // worker except a MessageReminderDevice, a null worker included.
            if (handlerMsg.getProtocolHandler() == null || !(handlerMsg.getProtocolHandler() instanceof MessageReminderDevice)) {
                manager.updateScanState(false);
            }
        }
        else if (7 == msg.arg1) {
            if (manager.listener != null) {
                LsDeviceInfo deviceInfo = (LsDeviceInfo) msg.obj;
                manager.listener.onReceiveDeviceInfo(deviceInfo);
            }

        }
        else if (10 == msg.arg1) {
            if (manager.listener != null) {
                WeightUserInfo userInfo = (WeightUserInfo) msg.obj;
                manager.listener.onReceiveUserInfo(userInfo);
            }
        }
        else if (11 == msg.arg1) {
            HandlerMessage handlerMsg = (HandlerMessage) msg.obj;
            // The byte[] cast relies on CallbackForwarder.onDataReceived storing the raw
            // characteristic value.
            manager.handleDataReceived(handlerMsg.getLsDevice(), (byte[])handlerMsg.getData(), handlerMsg.getCharacteristicName());
        }
        else if (12 == msg.arg1) {
            WriteSuccessMessage objMsg = (WriteSuccessMessage) msg.obj;
            manager.handleWriteSuccess(objMsg);
        }
        else if (4 == msg.arg1) {
            if (manager.listener != null) {
                String macAddress = (String) msg.obj;
                // arg2 0 means AVAILABLE and any other value means UNAVAILABLE, the reverse of the
                // mapping in CallbackForwarder.onCallerServiceState.
                if (msg.arg2 == 0) {
                    manager.listener.onCallerServiceStateChange(macAddress, CallerServiceState.AVAILABLE);
                }
                else {
                    manager.listener.onCallerServiceStateChange(macAddress, CallerServiceState.UNAVAILABLE);
                }
            }
        }
        else if (15 == msg.arg1) {
            // Code 15 carries a MAC address string, and retryRegister is invoked for it.
            String macAddress = (String) msg.obj;
            manager.retryRegister(macAddress);
        }
    }


}
