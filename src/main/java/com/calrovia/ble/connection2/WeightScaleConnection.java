/*
 * Runs a BLE session with a scale that talks in hex-string packets over a dedicated write
 * characteristic. connect() validates the request, creates a GattCallbackAdapter and hands the
 * directive queue to the base worker. handleOperatingState() then steps through directives: enable
 * notifications, write auth or init responses, wait for data. handleWechatResponse() answers
 * incoming auth (10001), init (10003) and data (10002) packets, and forwards data to the listener
 * through handlePedometerData(). The fields workFlow, commandQueue, currentPacket and
 * descriptorEnabled are shared by both paths, and the constructor's handler thread runs the
 * timeout and reconnect tasks until disconnect() cancels them and quits the thread.
 */
package com.calrovia.ble.connection2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.gatt.packet.GattCallbackAdapter;
import com.calrovia.ble.gatt.packet.PacketDataListener;
import com.calrovia.ble.gatt.packet.WechatPacketUtils;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * @description bluetooth manager for weight scale.
 */
@SuppressLint({"DefaultLocale", "InlinedApi"})
public class WeightScaleConnection extends BaseBleWorker {

    private static final String TAG = WeightScaleConnection.class.getSimpleName();

    ProtocolType protocolType;
    GattCallbackAdapter bluetoothConnector;
    private GattEventListener connectCallback = new ConnectCallback(this);
    private PacketDataListener bleListener = new BleListener(this);

    // Set once the init response has been sent; connect() clears it.
    boolean responseReceived;
    // Set once an auth response has been written; cleared each time notification enabling starts
    // over.
    boolean dataConfirmed;
    // Both tasks run on the handler below; cancelDeviceTimeout() and cancelReconnect() remove them
    // while they are still pending.
    Runnable deviceTimeoutTask = new DeviceTimeoutTask(this);
    Runnable reconnectTask = new ReconnectTask(this);
    int retryCount = 0;
    HandlerThread handlerThread;
    Handler handler;

    // Registers the address with PushManager and starts a dedicated looper thread. The thread must
    // be started before getLooper(), which otherwise has no looper to return. The thread is
    // started only here; nothing in this class restarts it.
    public WeightScaleConnection(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super.initialize(macAddress, deviceInfo, context);
        this.lastCommand = null;
        this.lastPacket = null;
        PushManager.getInstance().addDevice(macAddress);
        handlerThread = new HandlerThread("WeightScaleHandler");
        handlerThread.start();
        handler = new IdleMessageHandler(this, handlerThread.getLooper());
    }

    // A null directive does nothing. READ_DEVICE_INFO is skipped by recursing on the following
    // directive, and any directive not listed cancels the session.
    void handleOperatingState(OperatingDirective operatingDirective) {
        if (operatingDirective != null) {
            switch (operatingDirective) {
                case OPERATING_READ_DEVICE_INFO:
                    handleOperatingState(nextDirective());
                    break;
                case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
                    // Clears packet and descriptor state before enabling notifications, so an
                    // earlier attempt cannot count as an already-enabled or already-confirmed
                    // link.
                    currentPacket = null;
                    this.dataConfirmed = false;
                    descriptorEnabled = false;
                    if (GattServiceType.CALL_SERVICE == serviceType || GattServiceType.USER_DEFINED == serviceType) {
                        services = BleUtils.filterServicesByType(services, serviceType);
                    }
                    enableNotify(services, null);
                    break;
                case OPERATING_WAITING_TO_RECEIVE_DATA:
                    BleLog.print(this, "waiting to receive the measure data ...", 2);
                    break;
                case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:
                    // peek() leaves the packet at the head of the queue, so the same packet is
                    // sent again if this step is re-entered.
                    currentPacket = commandQueue.peek();
                    sendResponsePacket(currentPacket);
                    break;
                case OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT:
                    currentPacket = commandQueue.peek();
                    sendResponsePacket(currentPacket);
                    break;
                default:
                    BleLog.print(this, "Error,failed to handle next working flow..." + getWorkingStatus(), 3);
                    resetAndDisconnect(DisconnectStatus.CANCEL);
                    break;
            }
        }
    }


    // Expects a hex string of at least 16 characters once spaces are removed. Characters 4–8 hold
    // the packet length in bytes, 8–12 the type and 12–16 the key echoed in the reply. A length of
    // 0x0014 (20) gives (20−8)×2 = 24 hex characters of content, read from 16 to 40. A length
    // below 8, or a string shorter than that length implies, throws from substring.
    void handleWechatResponse(String result) {
        String oringinalPacket = result.replace(" ", "");
        String length = oringinalPacket.substring(4, 8);// 包长度
        String type = oringinalPacket.substring(8, 12);// 类型
        // The type is parsed as hex, so "2711" becomes 10001. Types not handled in the switch fall
        // to default and are ignored.
        Integer typeInteger = Integer.valueOf(type, 16);
        Log.i(TAG, "type=" + typeInteger);
        String key = oringinalPacket.substring(12, 16);
        int contentLength = (Integer.valueOf(length, 16) - 8) * 2;
        String content = oringinalPacket.substring(16, contentLength + 16);
        List<String> comandList = new ArrayList<String>();
        switch (typeInteger) {
            default:
                break;
            case 10003:
                // Success is reported as soon as the init packet arrives, before the reply is
                // written.
                notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
                comandList = WechatPacketUtils.buildInitResponse(key);
                if (comandList != null && comandList.size() > 0) {
                    responseReceived = true;
                    sendResponseList(comandList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
                    // If the flow is already waiting at the init-response step, it is re-run so
                    // the head of the command queue goes out after the reply.
                    if (workFlow == OperatingDirective.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
                        handleOperatingState(workFlow);
                    }
                } else {
                    resetAndDisconnect(DisconnectStatus.CANCEL);
                }
                break;
            case 10001:
                comandList = WechatPacketUtils.buildAuthResponse(key);
                if (comandList != null && comandList.size() > 0) {
                    sendResponseList(comandList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
                    // The flow advances here only when descriptors are already enabled and the
                    // set-indicate step is current. Otherwise only dataConfirmed records that the
                    // auth packet was answered.
                    dataConfirmed = true;
                    if (descriptorEnabled && workFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {
                        workFlow = nextDirective();
                        if (workFlow == OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                            currentPacket = commandQueue.peek();
                            sendResponsePacket(currentPacket);
                        }
                    }
                } else {
                    resetAndDisconnect(DisconnectStatus.CANCEL);
                }
                break;
            case 10002://真正的数据内容到了。
                // A data packet arriving during the init-response step moves the flow on by one
                // directive. Data is then accepted only in the waiting step; in any other step the
                // session is cancelled.
                if (workFlow == OperatingDirective.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
                    workFlow = nextDirective();
                }
                if (workFlow == OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
                    //处理微信的计步数据
                    handlePedometerData(content, key);
                    if (!isBusy() && commandQueue != null) {
                        currentPacket = commandQueue.peek();
                        sendResponsePacket(currentPacket);
                    }
                } else {
                    resetAndDisconnect(DisconnectStatus.CANCEL);
                }
                break;
        }
    }


    // The first byte of the content, as two hex characters, selects the profile. If decoding
    // yields nothing, the selector stays "". C7 packets get a confirmation carrying the stored
    // user profile when one exists, other supported profiles get a plain confirmation, and
    // unsupported ones are only logged and never acknowledged.
    private void handlePedometerData(String pedometerData, String key) {
        byte[] dataFullBytes = BleUtils.hexToBytes(pedometerData);
        String protocol = "";
        String protocolKey = "";
        if (null != dataFullBytes) {
            protocolKey = BleUtils.bytesToHex(dataFullBytes);
            if (protocolKey != null && !protocolKey.equals("")) {
                protocol = protocolKey.substring(0, 2);
            }
        }
        List<String> comandList = new ArrayList<String>();
        PacketProfile profileType = WechatPacketUtils.parsePacketProfile(protocol);
        if (PacketProfile.PEDOMETER_DATA_C7 == profileType) {
            PedometerUserInfo userInfo = PushManager.getInstance().getPedometerUserInfo(macAddress);
            if (userInfo != null) {
                comandList = WechatPacketUtils.buildDataConfirm(key, true,
                        WechatPacketUtils.buildUserInfoContent("C7", userInfo.getWeight(), userInfo.getHeight() * 100,
                        userInfo.getWeekTargetSteps(), 0));
                BleLog.print(this, "Response for C7 with user info>> " + comandList, 3);
            } else {
                comandList = WechatPacketUtils.buildDataConfirm(key, true, protocol);
                BleLog.print(this, "Response for C7 without user info>> " + comandList, 3);
            }
            sendResponseList(comandList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getDeviceListener() != null) {
                getDeviceListener().onPacketReceived(deviceInfo, protocolKey, profileType);
            }
        } else if (WechatPacketUtils.isSupportedProfile(profileType)) {
            comandList = WechatPacketUtils.buildDataConfirm(key, true, protocol);
            sendResponseList(comandList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getDeviceListener() != null) {
                getDeviceListener().onPacketReceived(deviceInfo, protocolKey, profileType);
            }
        } else {
            BleLog.print(this, "Error,failed to parse wechat pedometer data..." + pedometerData, 1);
        }
    }

    // Each string is written in list order as a default (acknowledged) write. Brackets are
    // stripped first. An empty or null list writes nothing.
    private void sendResponseList(List<String> responseList, ResponseType responseType) {
        if (responseList != null && responseList.size() > 0) {
            UUID serviceUUID = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
            UUID characteristicUUID = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
            for (int i = 0; i < responseList.size(); i++) {
                String command =
                        responseList.get(i).toString().replace("[", "").replace("]", "");
                writeHexCharacteristic(command, serviceUUID, characteristicUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                        PacketProfile.PACKET_RESPONSE_COMMAND, responseType);
            }
        }
    }

    // Stores the state first. Failed and disconnected states also mark the caller service
    // unavailable.
    void notifyConnectState(DeviceConnectState stateConnect) {
        setConnectState(stateConnect);
        if (DeviceConnectState.CONNECTED_FAILED == stateConnect || DeviceConnectState.DISCONNECTED == stateConnect) {
            if (getDeviceListener() != null) {
                getDeviceListener().onCallerServiceState(
                        macAddress, CallerServiceState.UNAVAILABLE);
            }
            DeviceWorkType originalDeviceWorkType = workType;
            boolean isConnectFailedOrDisconnected = stateConnect == DeviceConnectState.CONNECTED_FAILED || stateConnect == DeviceConnectState.DISCONNECTED;
            boolean isOTASetIndicate = workFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || workFlow == OperatingDirective.OPERATING_CONNECT_DEVICE;
            // During a data sync that drops while connecting or enabling notifications, the
            // listener is not told of the state change. Only success, failed and disconnected
            // states ever reach onConnectStateChange.
            if (DeviceWorkType.SYNC_DATA == originalDeviceWorkType && isConnectFailedOrDisconnected && isOTASetIndicate) {
                return;
            }
        }
        if (DeviceConnectState.CONNECTED_SUCCESS == stateConnect || DeviceConnectState.DISCONNECTED == stateConnect || DeviceConnectState.CONNECTED_FAILED == stateConnect) {
            if (getDeviceListener() != null) {
                getDeviceListener().onConnectStateChange(getMacAddress(), stateConnect, this);
            }
        }
    }


    @SuppressLint("NewApi")
    void resetAndDisconnect(DisconnectStatus disconnectStatus) {
        cancelReconnect();
        cancelDeviceTimeout();
        retryCount = 0;
        if (!(DisconnectStatus.REQUEST == disconnectStatus))
            this.handleDisconnect(disconnectStatus);
    }

    final void cancelReconnect() {
        if (handler != null) {
            handler.removeCallbacks(reconnectTask);
        }
    }
    
    final void cancelDeviceTimeout(){
    	if (handler != null){
    		handler.removeCallbacks(deviceTimeoutTask);
    	}
    }

    @SuppressLint("NewApi")
    final void releaseHandlerThread() {
        if (handlerThread != null) {
            BleLog.print(this, "clear up handler thread caching on weight scale handler,now....", 3);
            ActionReporter.getInstance().report(this.macAddress, BleActionEventType.Warning_Message, true,
                    "clear up handler thread caching on weight scale handler,now....", null);
            // quitSafely() lets messages already due run, then stops the looper; delayed tasks are
            // dropped. Nulling the field makes a repeat call do nothing.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public void onPushEvent(PushEventListener pushEventListener) {
    }

    // Rejected requests are only logged. A request is rejected when the worker is not FREE, when
    // the address fails Android's format check (upper-case, colon-separated) or when the queue is
    // null. Each accepted call builds a new connector and clears per-session flags before the base
    // class starts connecting.
    public void connect(String deviceMac, Queue workFlow, DeviceWorkType deviceWorkType) {
        if (DeviceWorkType.FREE != workType) {
            String note = "failed to send connect device request,status error=" + workType;
            print(createMessageLogInfo(deviceInfo.getMacAddress(), note, BleActionEventType.Warning_Message, null, false));
        } else if (!BluetoothAdapter.checkBluetoothAddress(deviceMac) || workFlow == null) {
            String note = "failed to send connect device request with address=" + deviceMac;
            print(createMessageLogInfo(deviceInfo.getMacAddress(), note, BleActionEventType.Warning_Message, null, false));
        } else {
            bluetoothConnector = new GattCallbackAdapter(deviceMac, bleListener);
            currentPacket = null;
            descriptorEnabled = false;
            responseReceived = false;
            super.connectDevice(deviceMac, workFlow, connectCallback, deviceWorkType);
        }
    }

    @Override
    public void disconnect() {
        // Pending tasks are cancelled and the thread stopped before the connection is closed. The
        // final reset with REQUEST then only clears the counters.
        cancelReconnect();
        cancelDeviceTimeout();
        releaseHandlerThread();
        super.closeConnection();
        this.resetAndDisconnect(DisconnectStatus.REQUEST);
    }

    @Override
    public String getDeviceAddress() {
        return macAddress;
    }

    @Override
    public DeviceConnectState getConnectState() {
        return connectState;
    }

    // Each callback site checks for null, so passing null stops notifications without errors.
    public void setListener(DeviceListener listener) {
        deviceListener = listener;
    }
}
