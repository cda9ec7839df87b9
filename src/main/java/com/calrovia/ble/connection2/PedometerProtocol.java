/*
 * Manages one BLE pedometer connection on top of BaseBleWorker: it connects, enables
 * notifications, answers device requests in A5 packet form or Wechat frame form, and pushes call,
 * ANCS, alarm and other commands. Both connect methods build a GattCallbackAdapter that feeds
 * decoded packets to the data listener. The package-private methods replyToRequest,
 * handleWechatFrame and handleWorkFlow take incoming requests, frames and directives, and move the
 * inherited workFlow forward through nextDirective. After writing, many paths send one packet from
 * the inherited commandQueue if the worker is idle. Timeouts and reconnects run as Runnables on a
 * private HandlerThread, which resetConnection and disconnect cancel before the address is
 * released in PushManager.
 */
package com.calrovia.ble.connection2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.calrovia.ble.OnDeviceReadListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerVoltage;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.gatt.packet.GattCallbackAdapter;
import com.calrovia.ble.gatt.packet.PacketDataListener;
import com.calrovia.ble.gatt.packet.PacketDecoder;
import com.calrovia.ble.gatt.packet.WechatPacketUtils;
import com.calrovia.ble.protocol.DeviceDataPackage;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.ErrorRecord;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Holds the worker state for one pedometer address. The fields and flags below are
 * package-visible, so objects built with this instance can reach them.
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" }) public class PedometerProtocol extends BaseBleWorker {
    // Listener for a pending voltage read. readVoltage sets it and resetConnection clears it.
    OnDeviceReadListener readListener;
    // Receives the GATT events of the connection; both connect methods hand it to connectDevice.
    private GattEventListener connectCallback = new PedometerGattCallback(this);
    // Given to each new GattCallbackAdapter in connect and connectByAddress, so decoded packets
    // for that address arrive here.
    private PacketDataListener dataListener = new PedometerProtocolHandler(this);
    // Last request received from the device. replyToRequest sets it, and the
    // OPERATING_WRITE_AUTH_RESPONSE step reuses its serial number so the reply carries the same
    // sequence.
    DeviceDataPackage currentMessage;
    // Rebuilt on every connect call for the new address. It is null until the first connect, yet
    // replyToRequest, the A5 push paths and the generic push branch all depend on it.
    GattCallbackAdapter commandBuilder;
    // Chooses the write service in sendPacket and picks the branches in the Wechat frame, push and
    // queue-clearing code. connectProtocol holds the value read from deviceInfo on each connect.
    ProtocolType protocol;
    ProtocolType connectProtocol;
    // Cached reading. While isValid() holds, readVoltage answers from it without a GATT read.
    PedometerVoltage voltage;
    private static final String TAG = PedometerProtocol.class.getSimpleName();

    HandlerThread handlerThread;
    Handler handler;
    BluetoothDevice bluetoothDevice;
    // callEnabled comes from connect. notifyEnabled gates ANCS and call-message pushes, and it
    // makes resetConnection report the caller service as unavailable. The SET_INDICATE step clears
    // notifyEnabled and wechatAuthorized before notifications are enabled again, and an auth frame
    // of type 10001 sets wechatAuthorized.
    boolean voltageReadPending, callEnabled, connecting, connected, wechatAuthorized, notifyEnabled;
    // Set to true by cancelReconnect and quitHandlerThread.
    boolean handlerQuitting;

    // Resets the retry count, the last packet and command, and the flags. It then starts a
    // dedicated HandlerThread whose looper backs the handler that runs the timeout and reconnect
    // tasks. The thread must be started before getLooper() is called, because getLooper() returns
    // null for a thread that has not started. The priority is raised after start.
    public PedometerProtocol(String macAddress, LsDeviceInfo deviceInfo, Context mContext) {
        super();
        super.initialize(macAddress, deviceInfo, mContext);
        super.retryCount = 0;
        callEnabled = false;
        connecting = false;
        super.lastPacket = null;
        super.lastCommand = null;
        notifyEnabled = false;
        voltage = null;
        handlerThread = new HandlerThread("PedometerProtocolHandler");
        handlerThread.start();
        handler = new DeviceMessageHandler(this, handlerThread.getLooper());
        handlerThread.setPriority(Thread.MAX_PRIORITY);
    }

    // Answers one decoded device request on the A5 data characteristic (isAuth false), using the
    // request's own serial number. The hex command code is parsed, so "80" gives 128, and then
    // compared with the device-info profile value. A device-info request gets a command built from
    // the user info that PushManager stores for this address, or from default user info if none is
    // stored. Any other code gets a token confirm with "01" and the code echoed back. A code that
    // is not hex makes parseInt throw NumberFormatException.
    @SuppressLint({ "InlinedApi" }) void replyToRequest(DeviceDataPackage msg) {
        String commandCode = msg.getPacketCommand();
        String sequence = msg.getPacketSerialNumber();
        int i = Integer.parseInt(commandCode, 16);
        currentMessage = msg;
        // The command version is kept for later packet building and for the AA01 check in
        // onPushEvent.
        super.commandVersion = currentMessage.getCommandVersion();
        if (PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue() == i) {
            PedometerUserInfo mUserInfo = PushManager.getInstance().getPedometerUserInfo(super.macAddress);
            byte[] infoCommand = null;
            if (mUserInfo == null) {
                infoCommand = PedometerCommands.buildDeviceInfoCommand(PedometerCommands.createDefaultUserInfo());
            } else {
                infoCommand = PedometerCommands.buildDeviceInfoCommand(mUserInfo);
            }
            byte[] resultMessage = commandBuilder.buildPacket(sequence, infoCommand, super.commandVersion);
            sendPacket(resultMessage, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_DATA_CONFIRM);
        } else {
            byte[] idCommand = PedometerCommands.buildTokenCommand("01", commandCode);
            byte[] confirmCommand = commandBuilder.buildPacket(sequence, idCommand, super.commandVersion);
            sendPacket(confirmCommand, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_DATA_CONFIRM);
        }
    }

    // Runs the step named by the directive; a null directive does nothing. The auth,
    // Wechat-response and indication steps write and return without calling nextDirective.
    // Device-info reporting moves on at once through nextDirective, and recurses to do so.
    void handleWorkFlow(OperatingDirective currentFlow) {
        if (currentFlow == null) {
            return;
        }
        switch (currentFlow) {
        // default is listed first, but Java matches it only when no case label fits. Any directive
        // not handled below, such as OPERATING_CONNECT_DEVICE, ends the connection with CANCEL.
        default:
            String err = "Error,failed to handle next working flow..." + getWorkingStatus();
            BleLog.log(this, err, 3);
            resetConnection(DisconnectStatus.CANCEL);
            break;
        case OPERATING_READ_DEVICE_INFO:
            // Nothing is written for this step; the link's device is reported, as the scales'
            // worker reports it once read, and the following directive runs.
            if (getDeviceListener() != null) {
                getDeviceListener().onDeviceInfo(deviceInfo);
            }
            handleWorkFlow(nextDirective());
            break;
        case OPERATING_WRITE_AUTH_RESPONSE:
            BleLog.log(this, "Reply logon request..........", 3);
            // currentMessage must already be set by replyToRequest, or getPacketSerialNumber
            // throws NullPointerException.
            byte[] serialCommand = PedometerCommands.buildAuthRequest("01", super.commandVersion);
            String sequence = currentMessage.getPacketSerialNumber();
            byte[] resultCommand = commandBuilder.buildPacket(sequence, serialCommand, super.commandVersion);
            sendPacket(resultCommand, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_AUTH);
            break;
        case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:
            // peek leaves the packet at the head of commandQueue, unlike the drain code elsewhere,
            // which calls remove.
            super.currentPacket = super.commandQueue.peek();
            sendResponsePacket(super.currentPacket);
            break;
        case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
            // Clears the version and the notify, auth and ready flags so values from an earlier
            // session do not carry into the new notification setup. For the call and user-defined
            // service types, the service list is first narrowed to that type, so only those
            // characteristics are enabled.
            super.commandVersion = null;
            notifyEnabled = false;
            wechatAuthorized = false;
            super.requestReady = false;
            if (GattServiceType.CALL_SERVICE == super.serviceType || GattServiceType.USER_DEFINED == super.serviceType) {
                super.services = BleUtils.filterServicesByType(super.services, super.serviceType);
            }
            enableNotify(super.services, null);
            break;
        case OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT:
            super.currentPacket = super.commandQueue.peek();
            sendResponsePacket(super.currentPacket);
            break;
        case OPERATING_WAITING_TO_RECEIVE_DATA:
            BleLog.log(this, "waiting to receive the measure data ...", 2);
            break;
        }
    }

    // Parses one Wechat frame given as hex text; spaces are allowed. Once spaces are removed,
    // chars 4-8 hold the frame length, 8-12 the type and 12-16 the value passed on as mac, and the
    // content starts at char 16. The length counts an 8-byte header, so a length field of 0014
    // (20) yields (20-8)*2 = 24 hex chars, chars 16 to 40. Type values other than the three cases
    // are ignored. A frame shorter than its declared length makes substring throw
    // StringIndexOutOfBoundsException.
    void handleWechatFrame(String command) {
        command = command.replace(" ", "");
        String frameType = command.substring(8, 12);
        int type = Integer.valueOf(frameType, 16);
        Log.i(PedometerProtocol.class.getSimpleName(), "type=" + type);
        String mac = command.substring(12, 16);
        String content = command.substring(16, 16 + (Integer.valueOf(command.substring(4, 8), 16) - 8) * 2);
        List<String> frameList = new ArrayList<String>();
        // frame types: 10001 auth request, 10002 data, 10003 init request
        switch (type) {
        // The link is marked connected and reported as CONNECTED_SUCCESS before the init response
        // is sent. If the current directive is the init-response step, it runs again, which sends
        // the head of commandQueue.
        case 10003:
            connected = true;
            notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            frameList = WechatPacketUtils.buildInitResponse(mac);
            if (frameList != null && frameList.size() > 0) {
                sendWechatPackets(frameList, ResponseType.RESPONSE_WECHAT_INIT);
                if (workFlow == OperatingDirective.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
                    handleWorkFlow(workFlow);
                }
            }
            break;
        // After the response is sent, the flow moves on only if requestReady is set. The next
        // directive must then be the Wechat auth-response step, or the connection is cancelled. An
        // empty or null response list also cancels.
        case 10001:
            frameList = WechatPacketUtils.buildAuthResponse(mac);
            if (frameList != null && frameList.size() > 0) {
                sendWechatPackets(frameList, ResponseType.RESPONSE_WECHAT_AUTH);
                wechatAuthorized = true;
                if (super.requestReady) {
                    workFlow = nextDirective();
                    if (workFlow == OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                        super.currentPacket = super.commandQueue.peek();
                        sendResponsePacket(super.currentPacket);
                    } else {
                        resetConnection(DisconnectStatus.CANCEL);
                    }
                }
            } else {
                resetConnection(DisconnectStatus.CANCEL);
            }
            break;
        // A flow still at the init-response step moves on once. Data is then accepted only in the
        // waiting-to-receive step with a Wechat pedometer protocol, and after each accepted frame
        // the queue head is sent if the worker is idle.
        case 10002:
            if (workFlow == OperatingDirective.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
                workFlow = nextDirective();
            }
            if (workFlow == OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
                if (ProtocolType.WECHAT_PEDOMETER == protocol) {
                    handleWechatData(content, mac);
                    if (!isBusy() && super.commandQueue != null) {
                        super.currentPacket = super.commandQueue.peek();
                        sendResponsePacket(super.currentPacket);
                    }
                } else if (ProtocolType.WECHAT_CALL_PEDOMETER == protocol) {
                    handleWechatCallData(content, mac);
                    if (!isBusy() && super.commandQueue != null) {
                        super.currentPacket = super.commandQueue.peek();
                        sendResponsePacket(super.currentPacket);
                    }
                } else {
                    resetConnection(DisconnectStatus.CANCEL);
                }
            } else {
                resetConnection(DisconnectStatus.CANCEL);
            }
            break;
        }
    }

    // Writes a call notice to the ANCS write characteristic. For RINGING, buildCallMessagePackets
    // splits the message into hex strings, and each is converted to bytes and written in order.
    // Any other state writes a fixed six-byte packet. Afterwards one queued packet is removed and
    // sent, but only when the worker is idle, requestReady is set and the queue is non-empty. A
    // null packet list only logs a warning.
    private void sendCallMessage(String message, PhoneState status) {
        UUID mCharUUID = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
        UUID targetCharUUID = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
        PacketProfile packetProfile = PacketProfile.PUSH_CALL_MESSAGE;
        ResponseType responseType = ResponseType.RESPONSE_CALL_MESSAGE;
        if (status == PhoneState.RINGING) {
            List<String> resultArrays = GattCallbackAdapter.buildCallMessagePackets(message);
            if (resultArrays != null) {
                ErrorRecord errorRecord = new ErrorRecord();
                errorRecord.setStartTime(System.currentTimeMillis());
                errorRecord.setErrorCount(1);
                for (String wMessage : resultArrays) {
                    byte[] mCommands = BleUtils.hexCharsToBytes(wMessage.toCharArray());
                    writeCharacteristic(mCommands, mCharUUID, targetCharUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, packetProfile, responseType);
                }
                if (!isBusy() && super.requestReady && super.commandQueue != null && super.commandQueue.size() > 0) {
                    super.currentPacket = super.commandQueue.remove();
                    sendResponsePacket(super.currentPacket);
                }
            } else {
                String err = "Warning,failed to send telephony call message to device..reason call message" + resultArrays;
                BleLog.log(this, err, 1);
            }
        } else {
            byte[] callMessage = new byte[] { 0x01, 0x04, 0x01, 0x02, 0x00, 0x03 };
            writeCharacteristic(callMessage, mCharUUID, targetCharUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, packetProfile, responseType);
            if (!isBusy() && super.requestReady && super.commandQueue != null && super.commandQueue.size() > 0) {
                super.currentPacket = super.commandQueue.remove();
                sendResponsePacket(super.currentPacket);
            }
        }
    }

    // Decodes and parses Wechat call-pedometer content. Its first two hex chars form the key that
    // picks the packet profile; the key stays empty when decoding or parsing yields nothing. The
    // daily measurement, device-info and sleep profiles return without a confirm or a callback.
    // Profile 80 is confirmed with user-info content when PushManager holds user info, and with
    // the key alone otherwise. Other supported profiles are confirmed and reported to the device
    // listener. Unsupported ones are only logged.
    private void handleWechatCallData(String content, String mac) {
        byte[] decryptedData = PacketDecoder.decode(content);
        String wContent = "", wkey = "";
        if (decryptedData != null) {
            wContent = WechatPacketUtils.parseCallPedometerData(decryptedData);
            if (wContent != null && wContent.length() != 0) {
                wkey = wContent.substring(0, 2);
            }
        }
        List<String> frameList = new ArrayList<String>();
        PacketProfile packetProfile = WechatPacketUtils.parsePacketProfile(wkey);
        Integer.toHexString(packetProfile.getCommndValue());
        if (PacketProfile.DAILY_MEASUREMENT_DATA == packetProfile || PacketProfile.PEDOMETER_DEVIE_INFO == packetProfile || PacketProfile.SLEEP_DATA == packetProfile) {
            return;
        } else if (PacketProfile.PEDOMETER_DATA_80 == packetProfile) {
            List<String> conf = null;
            PedometerUserInfo mUserInfo = PushManager.getInstance().getPedometerUserInfo(super.macAddress);
            if (mUserInfo != null) {
                conf = WechatPacketUtils.buildDataConfirm(mac, true, WechatPacketUtils.buildUserInfoContent("80", mUserInfo.getWeight(), mUserInfo.getHeight(), mUserInfo.getWeekTargetSteps(), 0));
                String out = "Response for 80 with user info>> " + conf;
                BleLog.log(this, out, 3);
            } else {
                conf = WechatPacketUtils.buildDataConfirm(mac, true, wkey);
                String out = "Response for 80 without user info>> " + conf;
                BleLog.log(this, out, 3);
            }
            sendWechatPackets(conf, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getDeviceListener() != null) {
                getDeviceListener().onPacketReceived(deviceInfo, wContent, packetProfile);
            }
        } else if (WechatPacketUtils.isSupportedProfile(packetProfile)) {
            List<String> conf = null;
            // An 8C packet acknowledges a push. Chars 2-4 hold the sub-command, which is echoed in
            // the confirm. Sub-command 92 reports the call-reminder push as successful, and any
            // other reports the alarm-clock push. getPushListener() is dereferenced here, so a
            // push listener must be set.
            if (PacketProfile.PEDOMETER_DATA_8C == packetProfile) {
                String subCode = wContent.substring(2, 4);
                conf = WechatPacketUtils.buildSubCommandConfirm(mac, true, wkey, subCode);
                PacketProfile pushProfile = PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER;
                if ("92".equalsIgnoreCase(subCode)) {
                    pushProfile = PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
                }
                getPushListener().onPushSuccess(super.macAddress, pushProfile);
            } else {
                conf = WechatPacketUtils.buildDataConfirm(mac, true, wkey);
            }
            sendWechatPackets(conf, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getDeviceListener() != null) {
                getDeviceListener().onPacketReceived(deviceInfo, wContent, packetProfile);
            }
        } else {
            String err = "Error,failed to parse wechat call pedometer data..." + content;
            BleLog.log(this, err, 1);
        }
    }

    // Writes each hex string to the Wechat write characteristic in list order, after stripping
    // square brackets, so "[AB12]" becomes "AB12". A null or empty list writes nothing. The
    // profile is always PACKET_RESPONSE_COMMAND, whatever responseType is. This method does not
    // drain commandQueue; its callers do that.
    private void sendWechatPackets(List<String> packets, ResponseType responseType) {
        if (packets == null || packets.size() <= 0)
            return;
        UUID mCharUUID = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
        UUID targetCharUUID = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
        for (int i = 0; i < packets.size(); i++) {
            String wMessage = packets.get(i).toString();
            wMessage = wMessage.replace("[", "").replace("]", "");
            writeHexCharacteristic(wMessage, mCharUUID, targetCharUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.PACKET_RESPONSE_COMMAND, responseType);
        }
    }

    // isAuth selects the ANCS service; otherwise protocol selects the A5 or the Wechat service.
    // After the write, one queued packet is removed and sent if the worker is idle. The lock on
    // this is reentrant, so handlePushCommand can call in while it holds the lock.
    @SuppressLint({ "InlinedApi" }) void sendPacket(byte[] packet, boolean isAuth, PacketProfile packetProfile, ResponseType responseType) {
        synchronized (this) {
            UUID mCharUUID = null, targetCharUUID = null;
            if (isAuth) {
                mCharUUID = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
                targetCharUUID = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
            } else if (protocol == ProtocolType.A5) {
                mCharUUID = BleUuids.PEDOMETER_SERVICE_UUID_A5;
                targetCharUUID = BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID;
            } else if (protocol == ProtocolType.WECHAT_PEDOMETER || protocol == ProtocolType.WECHAT_CALL_PEDOMETER || protocol == ProtocolType.WECHAT_WEIGHT_SCALE) {
                mCharUUID = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
                targetCharUUID = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
            }
            writeCharacteristic(packet, mCharUUID, targetCharUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, packetProfile, responseType);
            if (!isBusy() && super.commandQueue != null && super.commandQueue.size() > 0) {
                super.currentPacket = super.commandQueue.remove();
                sendResponsePacket(super.currentPacket);
            }
        }
    }

    // Stores the state, then tells the listener. Failure and disconnect always report the caller
    // service as unavailable. During SYNC_DATA, while the flow is still connecting or setting
    // indications, the connect-state callback is then skipped. Only success, disconnect and
    // failure reach onConnectStateChange; other states are stored without a callback.
    void notifyConnectState(DeviceConnectState connectState) {
        super.setConnectState(connectState);
        if (DeviceConnectState.CONNECTED_FAILED == connectState || DeviceConnectState.DISCONNECTED == connectState) {
            if (getDeviceListener() != null) {
                getDeviceListener().onCallerServiceState(super.macAddress, CallerServiceState.UNAVAILABLE);
            }
            if (super.workType == DeviceWorkType.SYNC_DATA && (super.workFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || super.workFlow == OperatingDirective.OPERATING_CONNECT_DEVICE)) {
                return;
            }
        }
        if (DeviceConnectState.CONNECTED_SUCCESS == connectState || DeviceConnectState.DISCONNECTED == connectState || DeviceConnectState.CONNECTED_FAILED == connectState) {
            if (getDeviceListener() != null) {
                getDeviceListener().onConnectStateChange(getMacAddress(), connectState, PedometerProtocol.this);
            }
        }
    }

    @Override
    public DeviceConnectState getConnectState() {
        return super.connectState;
    }

    // Shared teardown: drops the voltage listener, cancels all three tasks, clears the queue with
    // push-failure reports and releases the address in PushManager. If notifications were on, the
    // caller service is reported unavailable once, because the flag is cleared first. REQUEST
    // skips handleDisconnect because disconnect() has already closed the connection; other
    // statuses, such as CANCEL, go through it.
    @SuppressLint({ "NewApi" }) void resetConnection(DisconnectStatus status) {
        readListener = null;
        voltageReadPending = false;
        cancelReconnect();
        cancelReadTimeout();
        cancelVoltageTimeout();
        connecting = false;
        super.retryCount = 0;
        clearPendingQueue();
        if (notifyEnabled && getDeviceListener() != null) {
            notifyEnabled = false;
            getDeviceListener().onCallerServiceState(super.macAddress, CallerServiceState.UNAVAILABLE);
        }
        if (DisconnectStatus.REQUEST != status) {
            handleDisconnect(status);
        }
        PushManager.getInstance().releaseDevice(super.macAddress);
    }

    // Follows the same scheme as handleWechatCallData for plain Wechat pedometer content, with
    // profile C7 taking the user-info confirm. Every other supported profile is confirmed with the
    // key alone and reported to the device listener.
    private void handleWechatData(String content, String mac) {
        byte[] decryptedData = PacketDecoder.decode(content);
        String wContent = "", wkey = "";
        if (decryptedData != null) {
            wContent = WechatPacketUtils.parsePedometerData(decryptedData);
            if (wContent != null && !wContent.equals("")) {
                wkey = wContent.substring(0, 2);
            }
        }
        List<String> frameList = new ArrayList<String>();
        PacketProfile packetProfile = WechatPacketUtils.parsePacketProfile(wkey);
        if (PacketProfile.PEDOMETER_DATA_C7 == packetProfile) {
            List<String> conf = null;
            PedometerUserInfo mUserInfo = PushManager.getInstance().getPedometerUserInfo(super.macAddress);
            if (mUserInfo != null) {
                // The stored height is multiplied by 100 before it is sent, so 1.75 goes out as
                // 175.0.
                conf = WechatPacketUtils.buildDataConfirm(mac, true, WechatPacketUtils.buildUserInfoContent("C7", mUserInfo.getWeight(), mUserInfo.getHeight() * 100.0F, mUserInfo.getWeekTargetSteps(), 0));
                String out = "Response for C7 with user info>> " + conf;
                BleLog.log(this, out, 3);
            } else {
                conf = WechatPacketUtils.buildDataConfirm(mac, true, wkey);
                String out = "Response for C7 without user info>> " + conf;
                BleLog.log(this, out, 3);
            }
            sendWechatPackets(conf, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getDeviceListener() != null) {
                getDeviceListener().onPacketReceived(deviceInfo, wContent, packetProfile);
            }
        } else if (WechatPacketUtils.isSupportedProfile(packetProfile)) {
            List<String> conf = WechatPacketUtils.buildDataConfirm(mac, true, wkey);
            sendWechatPackets(conf, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (getDeviceListener() != null) {
                getDeviceListener().onPacketReceived(deviceInfo, wContent, packetProfile);
            }
        } else {
            String err = "Error,failed to parse wechat pedometer data..." + content;
            BleLog.log(this, err, 1);
        }
    }

    // For the Wechat call protocol, the first byte of the push data is set to 0x92, the same
    // sub-command that handleWechatCallData maps to call-reminder success; the data is then framed
    // and written. For A5, the data is wrapped with sequence 8000 and sent through sendPacket.
    // Other protocols send nothing.
    private void pushCallReminder(PushEventListener peventListener) {
        byte[] pushMessage = peventListener.getPushData();
        if (ProtocolType.WECHAT_CALL_PEDOMETER == protocol) {
            pushMessage[0] = (byte) 0x92;
            List<String> conf = WechatPacketUtils.buildCallRemindPackets(pushMessage);
            sendWechatPackets(conf, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            if (!isBusy() && super.commandQueue != null && super.commandQueue.size() > 0) {
                super.currentPacket = super.commandQueue.remove();
                sendResponsePacket(super.currentPacket);
            }
        } else if (ProtocolType.A5 == protocol) {
            byte[] pushCommand = commandBuilder.buildPacket("8000", pushMessage, super.commandVersion);
            sendPacket(pushCommand, false, PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, ResponseType.RESPONSE_PUSH_COMMAND);
        }
    }

    // For the Wechat call protocol, sends the listener's packet list, or default alarm packets
    // when the list is null or empty, then drains one queued packet if the worker is idle. Success
    // is reported here only when calling is enabled on the call service; the other success report
    // in this class is the 8C acknowledgement in handleWechatCallData. For A5, the push data goes
    // out with sequence 8000 under the listener's own profile.
    private void pushAlarmClock(PushEventListener peventListener) {
        if (ProtocolType.WECHAT_CALL_PEDOMETER == protocol) {
            if (peventListener.getPacketList() == null || peventListener.getPacketList().size() == 0) {
                List<String> alarmList = WechatPacketUtils.buildDefaultAlarmPackets();
                sendWechatPackets(alarmList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            } else {
                sendWechatPackets(peventListener.getPacketList(), ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
            }
            if (!isBusy() && super.commandQueue != null && super.commandQueue.size() > 0) {
                super.currentPacket = super.commandQueue.remove();
                sendResponsePacket(super.currentPacket);
            }
            if (callEnabled && super.serviceType == GattServiceType.CALL_SERVICE) {
                getPushListener().onPushSuccess(super.macAddress, PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER);
            }
        } else if (ProtocolType.A5 == protocol) {
            byte[] wPacket = commandBuilder.buildPacket("8000", peventListener.getPushData(), super.commandVersion);
            sendPacket(wPacket, false, peventListener.getPacketProfile(), ResponseType.RESPONSE_PUSH_COMMAND);
        }
    }

    // Checks BleUtils.hasPushPermission for the protocol, service type and profile, and refused
    // pushes fail with code 8. ANCS and call messages also need notifyEnabled; without it only a
    // warning is logged and no failure is reported. ANCS data goes raw to the ANCS characteristic
    // (isAuth true). A profile without its own branch is wrapped with sequence 8000, and a config
    // query waits for a query response instead of a push response.
    private void handlePushCommand(PushEventListener peventListener) {
        synchronized (this) {
            PacketProfile packetProfile = peventListener.getPacketProfile();
            boolean b = BleUtils.hasPushPermission(protocol, super.serviceType, packetProfile);
            if (b) {
                if (PacketProfile.PUSH_ANCS_MESSAGE == packetProfile) {
                    if (!notifyEnabled) {
                        print(createMessageLogInfo(super.macAddress, "no permission to send ancs message to device,characteristic no enable...", BleActionEventType.Warning_Message, null, true));
                    } else {
                        sendPacket(peventListener.getPushData(), true, packetProfile, ResponseType.RESPONSE_CALL_MESSAGE);
                    }
                } else if (PacketProfile.PUSH_CALL_MESSAGE == packetProfile) {
                    if (!notifyEnabled) {
                        print(createMessageLogInfo(super.macAddress, "no permission to send call message to device,characteristic no enable...", BleActionEventType.Warning_Message, null, true));
                    } else {
                        PhoneStateMessage createMessage = peventListener.getPhoneStateMessage();
                        sendCallMessage(createMessage.getCallNumber(), createMessage.getPhoneState());
                    }
                } else if (PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER == packetProfile) {
                    pushAlarmClock(peventListener);
                } else if (PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER == packetProfile) {
                    pushCallReminder(peventListener);
                } else {
                    byte[] pushCommand = commandBuilder.buildPacket("8000", peventListener.getPushData(), super.commandVersion);
                    ResponseType rType = ResponseType.RESPONSE_PUSH_COMMAND;
                    if (PacketProfile.QUERY_DEVICE_CONFIG_INFO == packetProfile) {
                        rType = ResponseType.RESPONSE_QUERY_MESSAGE;
                    }
                    sendPacket(pushCommand, false, packetProfile, rType);
                }
            } else {
                String err = "no permission to write push command to device with protocol =" + protocol;
                print(createLogInfo(err, 1));
                getPushListener().onPushFailure(super.macAddress, packetProfile, 8);
            }
        }
    }

    // The size is read once, so exactly that many entries are removed and checked. Under A5, every
    // queued push command fails with code 24. Under either Wechat pedometer protocol, only
    // alarm-clock entries do; other entries are dropped without a report. clear() then empties
    // anything left.
    private void clearPendingQueue() {
        if (super.commandQueue != null && super.commandQueue.size() > 0) {
            int pendingCount = super.commandQueue.size();
            for (int i = 0; i < pendingCount; i++) {
                ResponsePacket packet = super.commandQueue.remove();
                if (packet != null) {
                    if (ProtocolType.A5 == protocol && ResponseType.RESPONSE_PUSH_COMMAND == packet.getResponseType()) {
                        getPushListener().onPushFailure(super.macAddress, packet.getCmdCode(), 24);
                    } else if (ProtocolType.WECHAT_CALL_PEDOMETER == protocol || ProtocolType.WECHAT_PEDOMETER == protocol) {
                        if (PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER == packet.getCmdCode()) {
                            getPushListener().onPushFailure(super.macAddress, packet.getCmdCode(), 24);
                        }
                    }
                }
            }
            super.commandQueue.clear();
        }
    }

    // Built once per instance so the cancel methods can remove them from the handler by identity.
    // A task posted as a different instance would not be removed by these cancels.
    Runnable voltageTimeoutTask = new ReadCharacterTimeoutTask(PedometerProtocol.this);
    Runnable readTimeoutTask = new ConnectTimeoutTask(PedometerProtocol.this);
    Runnable reconnectTask = new PedometerReconnectTask(PedometerProtocol.this);

    // removeCallbacks drops only a reconnect still waiting in the queue; a run already in progress
    // is not stopped.
    final void cancelReconnect() {
        handlerQuitting = true;
        if (handler != null) {
            handler.removeCallbacks(reconnectTask);
        }
    }

    final void cancelReadTimeout() {
        if (handler != null) {
            handler.removeCallbacks(readTimeoutTask);
        }
    }

    final void cancelVoltageTimeout() {
        if (handler != null) {
            handler.removeCallbacks(voltageTimeoutTask);
        }
    }

    // quitSafely lets messages that are already due run and drops later delayed ones. Setting the
    // field to null makes repeat calls do nothing. The handler keeps its looper, and posts to a
    // looper that has quit are refused, so this instance cannot schedule tasks afterwards.
    @SuppressLint({ "NewApi" }) final void quitHandlerThread() {
        handlerQuitting = true;
        if (handlerThread != null) {
            BleLog.log(this, "clear up handler thread caching on pedometer handler,now....", 3);
            ActionReporter.getInstance().report(macAddress, BleActionEventType.Warning_Message, true, "clear up handler thread caching on pedometer handler,now....", null);
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    // Accepted only while the worker is FREE, with a device that has an address and a non-null
    // push queue; otherwise a warning is logged and nothing changes. A fresh command builder, a
    // cleared version and flags, and the protocol from deviceInfo are set before connectDevice
    // starts the GATT work. ProtocolType.valueOf throws IllegalArgumentException for a name that
    // has no constant.
    public void connect(BluetoothDevice device, Queue pushEventList, boolean callEnabled, DeviceWorkType deviceWorkType) {
        if (DeviceWorkType.FREE != super.workType) {
            String err = "failed to send connect device request,status error=" + super.workType;
            print(createMessageLogInfo(super.deviceInfo.getMacAddress(), err, BleActionEventType.Warning_Message, null, false));
            return;
        }
        if (device == null || device.getAddress() == null || pushEventList == null) {
            String err = "failed to send connect device request with BluetoothDevice=" + device;
            print(createMessageLogInfo(super.deviceInfo.getMacAddress(), err, BleActionEventType.Warning_Message, null, false));
            return;
        }
        super.serviceType = GattServiceType.ALL;
        commandBuilder = new GattCallbackAdapter(device.getAddress(), dataListener);
        PedometerProtocol.this.callEnabled = callEnabled;
        super.commandVersion = null;
        super.requestReady = false;
        bluetoothDevice = device;
        connectProtocol = ProtocolType.valueOf(super.deviceInfo.getProtocolType());
        connected = false;
        connecting = true;
        notifyEnabled = false;
        // Calling support narrows the service type from ALL to the call service only for the two
        // Wechat pedometer protocols. The SET_INDICATE step later filters services by this type.
        if (ProtocolType.WECHAT_CALL_PEDOMETER == connectProtocol || ProtocolType.WECHAT_PEDOMETER == connectProtocol) {
            if (callEnabled) {
                super.serviceType = GattServiceType.CALL_SERVICE;
            }
        }
        PushManager.getInstance().prepareDevice(device.getAddress());
        super.connectDevice(device, pushEventList, connectCallback, deviceWorkType);
    }

    // Any earlier voltage timeout is cancelled first, and a valid cached value answers at once.
    // Otherwise the request is refused with (null, -1, -1) only when the state is not
    // CONNECTED_SUCCESS and the flow is also not waiting for data; either condition alone lets it
    // go on. readListener must not be null.
    public void readVoltage(OnDeviceReadListener readListener) {
        cancelVoltageTimeout();
        if (voltage != null && voltage.isValid()) {
            readListener.onDeviceVoltageValue(voltage.getSourceData(), voltage.getFlag(), voltage.getValue());
            return;
        } else if (getConnectState() != DeviceConnectState.CONNECTED_SUCCESS && super.workFlow != OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
            String err = "failed to read device voltage,status error >> " + getConnectState() + " ;flow >> " + super.workFlow;
            print(createMessageLogInfo(super.macAddress, err, BleActionEventType.Read_Character, null, false));
            readListener.onDeviceVoltageValue(null, -1, -1);
            return;
        }
        this.readListener = readListener;
        GattCharacteristicInfo targetCharacteristic = BleUtils.findAncsService(super.infoCharacteristics);
        if (targetCharacteristic != null) {
            // The pending flag is set even when the worker is busy or the queue has entries; in
            // that case no read is issued here. The 60-second timeout (60 * 1000 ms) is posted
            // only if the read actually started.
            voltageReadPending = true;
            if (!isBusy() && super.commandQueue != null && super.commandQueue.size() == 0) {
                if (super.readCharacteristic(targetCharacteristic.getServiceUuid(), targetCharacteristic.getCharacteristicUuid())) {
                    handler.postDelayed(voltageTimeoutTask, 60 * 1000);
                }
            }
        } else {
            String err = "failed to read device voltage,target characteristic is null...." + super.infoCharacteristics;
            print(createMessageLogInfo(super.macAddress, err, BleActionEventType.Read_Character, null, false));
            readListener.onDeviceVoltageValue(null, -1, -1);
        }
    }

    public void setCallback(DeviceListener listener) {
        setDeviceListener(listener);
    }

    // A null event or profile is ignored. Pushes are refused with code 7 unless the device is
    // connected. A config query also needs command version AA01, which replyToRequest takes from
    // the device's packets.
    @Override public void onPushEvent(PushEventListener peventListener) {
        if (peventListener == null || peventListener.getPacketProfile() == null) {
            return;
        }
        String err = "on push command notify with obj >>" + peventListener.toString();
        print(createLogInfo(err, 3));
        if (DeviceConnectState.CONNECTED_SUCCESS == connectState) {
            if (PacketProfile.QUERY_DEVICE_CONFIG_INFO == peventListener.getPacketProfile()) {
                if (!"AA01".equalsIgnoreCase(super.commandVersion)) {
                    getPushListener().onPushFailure(super.macAddress, peventListener.getPacketProfile(), 7);
                } else {
                    handlePushCommand(peventListener);
                }
            } else {
                handlePushCommand(peventListener);
            }
        } else {
            getPushListener().onPushFailure(super.macAddress, peventListener.getPacketProfile(), 7);
        }
    }

    // Works like connect but by address, with the same FREE check and an address check through
    // BluetoothAdapter.checkBluetoothAddress. Here connecting stays false, callEnabled and
    // serviceType keep their earlier values, and no BluetoothDevice is stored.
    public void connectByAddress(String macAddress, Queue pushEventList, DeviceWorkType deviceWorkType) {
        if (DeviceWorkType.FREE != super.workType) {
            String err = "failed to send connect device request,status error=" + super.workType;
            print(createMessageLogInfo(super.deviceInfo.getMacAddress(), err, BleActionEventType.Warning_Message, null, false));
            return;
        } else if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || pushEventList == null) {
            String err = "failed to send connect device request with address=" + macAddress;
            print(createMessageLogInfo(super.deviceInfo.getMacAddress(), err, BleActionEventType.Warning_Message, null, false));
            return;
        }
        commandBuilder = new GattCallbackAdapter(macAddress, dataListener);
        super.commandVersion = null;
        super.requestReady = false;
        connecting = false;
        connected = false;
        notifyEnabled = false;
        connectProtocol = ProtocolType.valueOf(super.deviceInfo.getProtocolType());
        PushManager.getInstance().prepareDevice(macAddress);
        super.connectDevice(macAddress, pushEventList, connectCallback, deviceWorkType);
    }

    // Cancels pending tasks and stops the handler thread first, then closes the GATT connection.
    // It then runs resetConnection with REQUEST, so the shared cleanup runs without calling
    // handleDisconnect a second time. The handler thread is not restarted, so this instance cannot
    // schedule tasks again.
    @Override
    public void disconnect() {
        cancelReconnect();
        cancelReadTimeout();
        cancelVoltageTimeout();
        quitHandlerThread();
        super.closeConnection();
        resetConnection(DisconnectStatus.REQUEST);
    }

    @Override
    public String getDeviceAddress() {
        return super.macAddress;
    }
}
