/*
 * Runs one session with a BLE device as a chain of operating directives. After connect registers
 * the GATT callback, handleOperatingResult and handleCharacteristicStatus take the next directive
 * from nextDirective and either run it at once through runOperatingStep or only store it in
 * workFlow to wait for a device event. runOperatingStep writes commands to the download
 * characteristic through sendCommand, enables notifications, or reads device info characteristics.
 * The fields workFlow, workType, descriptorEnabled, syncKeyReady and the four-byte random number
 * decide when each next step may run. A dedicated HandlerThread backs syncHandler, which carries
 * the start-measuring message and holds the timeout and reconnect tasks until they are cancelled.
 */
package com.calrovia.ble.connection2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.OnStartMeasuringListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.Queue;
import java.util.UUID;

@SuppressLint({"DefaultLocale", "InlinedApi"})
public class DataSyncWorker extends BaseBleWorker {

    private GattEventListener connectCallback;

    // Removed from syncHandler by cancelSyncTimeout, which both disconnect and
    // disconnectWithStatus call.
    Runnable syncTimeoutTask;

    // Removed from syncHandler by cancelReconnect, which both disconnect and disconnectWithStatus
    // call.
    Runnable reconnectTask;

    // Set to zero by the constructor and by every disconnectWithStatus call.
    int retryCount;

    // Service whose download characteristic receives every sendCommand write; characters 4 to 8 of
    // its string form are logged while pairing.
    UUID serviceUuid;

    // Zero after resetSyncState; only a nonzero value changes the user info command while pairing.
    private int userNumber;

    // Four-byte buffer allocated by resetSyncState, filled by storeRandomNumber and combined with
    // the device password in OPERATING_WRITE_XOR_RESULTS.
    private byte[] randomNumber;

    // Together with descriptorEnabled, this gates the first step of a data sync, so that step
    // waits for both the key and the notification setup.
    private boolean syncKeyReady;

    // Only an A3_3 protocol device with this flag set gets the start-measure byte.
    boolean measuringRequested;

    ProtocolType protocolType;

    OnStartMeasuringListener startMeasuringListener;

    // syncHandler runs on this thread's looper; quitSyncThread nulls the thread but keeps the
    // handler.
    HandlerThread syncThread;
    Handler syncHandler;

    // The handler thread must be started before getLooper is called, because getLooper returns
    // null for a thread that is not running and the handler could not be built.
    public DataSyncWorker(String address, LsDeviceInfo info, Context context) {
        connectCallback = new BleGattCallback(this);
        syncTimeoutTask = new ConnectRequestTask(this);
        reconnectTask = new DataSyncReconnectTask(this);
        super.initialize(address, info, context);
        retryCount = 0;
        currentPacket = null;
        currentCommand = null;
        this.measuringRequested = false;
        this.syncThread = new HandlerThread("DataSyncWorker");
        this.syncThread.start();
        this.syncHandler = new MeasureStartHandler(this, this.syncThread.getLooper());
    }

    // Push events are ignored by this worker.
    @Override
    public void onPushEvent(PushEventListener event) {

    }

    // For the blood pressure command-start protocol, a pending start-measure directive is only
    // stored, so it waits for a later trigger, and control then falls through to the checks below.
    // In a data sync the next step runs only when the key is ready and the descriptor is enabled;
    // clearing descriptorEnabled makes that step run once, whichever of this method and
    // storeRandomNumber sees both conditions last.
    void handleCharacteristicStatus(CharacteristicStatus status) {
        if (protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL) {
            OperatingDirective next = nextDirective();
            if (next == OperatingDirective.OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
                BleLog.logMessage(this, "waiting for start to measuring,service uuid-" + BleUtils.getShortUuid(serviceUuid), 3);
                workFlow = next;
            }
        }
        if (protocolType == ProtocolType.KITCHEN_PROTOCOL || protocolType == ProtocolType.GENERIC_FAT) {
            workFlow = nextDirective();
            return;
        }
        if (workType == DeviceWorkType.SYNC_DATA && syncKeyReady && descriptorEnabled) {
            descriptorEnabled = false;
            runOperatingStep(nextDirective());
        }
    }

    // A request is dropped with a warning log if the worker is not FREE, the address is malformed
    // or notifyList is null. Otherwise the key, user number and random buffer are reset before
    // connecting, so a new session never reuses the previous one's key.
    public void connect(String address, Queue notifyList, DeviceWorkType workType) {
        if (DeviceWorkType.FREE != this.workType) {
            String description = "failed to send connect device request," + "status error=" + this.workType;
            print(createMessageLogInfo(deviceInfo.getMacAddress(), description, BleActionEventType.Warning_Message, null, false));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address) || notifyList == null) {
            String description = "failed to send connect device request with address=" + address;
            print(createMessageLogInfo(this.deviceInfo.getMacAddress(), description, BleActionEventType.Warning_Message, null, false));
            return;
        }
        resetSyncState();
        super.connectDevice(address, notifyList, connectCallback, workType);
    }

    @Override
    public DeviceConnectState getConnectState() {
        return connectState;
    }

    // Registering a listener also marks measuring as requested, which
    // OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE checks.
    public void setStartMeasuringListener(OnStartMeasuringListener listener) {
        this.startMeasuringListener = null;
        this.measuringRequested = true;
        this.startMeasuringListener = listener;
    }

    // Write steps send the already prepared currentCommand. Steps with nothing to do call this
    // method again with nextDirective, so several directives can chain in one call. Any directive
    // not listed cancels the session.
    void runOperatingStep(OperatingDirective next) {
        switch (next) {
            case OPERATING_READ_DEVICE_INFO:
                // Device info infoCharacteristics are read first when there are any. Otherwise control
                // moves straight to the next directive.
                if (hasDeviceInfoToRead()) {
                    super.readCharacteristics(infoCharacteristics, null);
                    return;
                }
                runOperatingStep(nextDirective());
                return;
            case OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS:
                descriptorEnabled = false;
                super.enableNotify(notifyCharacteristics, null);
                return;
            case OPERATING_SET_NOTIFY_FOR_DESCRIPTOR:
                return;
            // Nothing is sent here; the number itself arrives through storeRandomNumber.
            case OPERATING_RECEIVE_RANDOM_NUMBER:
                runOperatingStep(nextDirective());
                return;
            case OPERATING_WRITE_XOR_RESULTS:
                // Without both a password and a received random number the encrypted reply cannot
                // be built, so the session is cancelled.
                if (deviceInfo.getPassword() != null && randomNumber != null) {
                    sendCommand(PedometerCommands.buildEncryptedPasswordCommand(deviceInfo.getPassword(), randomNumber));
                } else {
                    disconnectWithStatus(DisconnectStatus.CANCEL);
                }
                return;
            case OPERATING_WRITE_USER_INFO:
                byte[] cmdBytes = currentCommand.getCommandData();
                // The command bytes are changed in place. Byte 2 takes the low eight bits of
                // userNumber, so 5 becomes 0x05 and 300 (0x12C) becomes 0x2C.
                if (DeviceWorkType.PAIR_DEVICE == workType && cmdBytes != null && cmdBytes.length > 3 && userNumber != 0) {
                    cmdBytes[2] = (byte) userNumber; // 用户编号修饰
                }
                sendCommand(cmdBytes);
                return;
            case OPERATING_WRITE_ALARM_CLOCK:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_UTC_TIME:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_DISCONNECT:
                sendCommand(currentCommand.getCommandData());
                return;
            // Returning to FREE lets connect accept the next request.
            case OPERATING_UPLOADED_RESULTS_PROCESS:
                BleLog.logMessage(this, "Done,data upload finish...", 1);
                workFlow = OperatingDirective.OPERATING_FREE;
                workType = DeviceWorkType.FREE;
                return;
            case OPERATING_WAITING_TO_RECEIVE_DATA:
                BleLog.logMessage(this, "waiting to receive the measure data ...", 2);
                return;
            case OPERATING_WRITE_VIBRATION_VOICE:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
                descriptorEnabled = false;
                super.enableNotify(notifyCharacteristics, null);
                return;
            case OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE:
                // Any other protocol, or no listener registered, skips straight to the next
                // directive.
                if (ProtocolType.A3_3 == protocolType && measuringRequested) {
                    sendCommand(new byte[]{0x58});
                } else {
                    runOperatingStep(nextDirective());
                }
                return;
            case OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER:
                sendCommand(currentCommand.getCommandData());
                return;
            case OPERATING_WRITE_BROADCAST_ID_ON_SYNC:
                byte[] command = null;
                // The broadcast ID command is built only for a non-empty ID.
                if (deviceInfo.getBroadcastID() != null && deviceInfo.getBroadcastID().length() > 0) {
                    command = PedometerCommands.buildBroadcastIdCommand(deviceInfo.getBroadcastID());
                }
                sendCommand(command);
                return;
            case WRITE_PEDOMETER_USER_INFO_DONE:
                // The user info is reported before the chain continues.
                uploadUserInfo();
                runOperatingStep(nextDirective());
                break;
            default:
                disconnectWithStatus(DisconnectStatus.CANCEL);
                return;
        }
    }

    // Decides, after an operation finishes, whether the next directive runs now or is only
    // recorded in workFlow. After the encrypted reply, a next directive of
    // OPERATING_WRITE_BIND_USER_NUMBER is recorded (logged as A3 pairing); any other is run
    // (logged as A2). After the disconnect write, the next directive is only recorded.
    final void handleOperatingResult() {
        if (workFlow == OperatingDirective.OPERATING_WRITE_XOR_RESULTS) {
            OperatingDirective next = nextDirective();
            if (next == OperatingDirective.OPERATING_WRITE_BIND_USER_NUMBER) {
                String uuid = serviceUuid.toString();
                BleLog.logMessage(this, "Pro(A3)-Pair,service uuid-" + uuid.substring(4, 8), 3);
                workFlow = next;
            } else {
                String suuid = serviceUuid.toString();
                BleLog.logMessage(this, "Pro(A2)-Pair,service uuid-" + suuid.substring(4, 8), 3);
                runOperatingStep(next);
            }
        } else if (workFlow == OperatingDirective.OPERATING_WRITE_USER_INFO) {
            uploadUserInfo();
            runOperatingStep(nextDirective());
        } else if (workFlow == OperatingDirective.OPERATING_WRITE_VIBRATION_VOICE) {
            uploadUserInfo();
            runOperatingStep(nextDirective());
        } else if (workFlow == OperatingDirective.OPERATING_WRITE_ALARM_CLOCK) {
            //1.获取闹铃并上传
            PedometerAlarmClock data = PushManager.getInstance().getPedometerAlarmClock(deviceInfo, DeviceWorkType.SYNC_DATA);
            if (getDeviceListener() != null && data != null) {
                getDeviceListener().onProductUserInfo(macAddress, data.getDeviceId(), data.getMemberId(), ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
            }
            runOperatingStep(nextDirective());
        } else if (workFlow == OperatingDirective.OPERATING_WRITE_UTC_TIME) {
            // The device's protocol type is a string, so it is compared with the enum constant's
            // toString.
            if (deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
                workFlow = nextDirective();
            } else {
                runOperatingStep(nextDirective());
            }
        } else if (workFlow == OperatingDirective.OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
            // The message with arg1 = 1 and obj = true is handled by MeasureStartHandler on
            // syncThread, while the next directive runs on the current thread.
            Message message = this.syncHandler.obtainMessage();
            message.arg1 = 1;
            message.obj = true;
            this.syncHandler.sendMessage(message);
            runOperatingStep(nextDirective());
        } else if (workFlow == OperatingDirective.OPERATING_WRITE_DISCONNECT) {
            workFlow = nextDirective();
        } else {
            runOperatingStep(nextDirective());
        }
    }

    private boolean hasDeviceInfoToRead() {
        if (infoCharacteristics != null && infoCharacteristics.size() > 0) {
            BleLog.logMessage(this, "has device info characteristic to read...", 1);
            return true;
        }
        return false;
    }

    // value must hold at least five bytes; bytes 1 to 4 become the key, so {h, a, b, c, d} gives
    // {a, b, c, d}. The buffer comes from resetSyncState, so connect must have run first.
    void storeRandomNumber(byte[] value) {
        randomNumber[0] = value[1];
        randomNumber[1] = value[2];
        randomNumber[2] = value[3];
        randomNumber[3] = value[4];
        syncKeyReady = true; //密钥已就绪
        //延迟发送马步侠A2/A3用户信息或操作指令
        if (DeviceWorkType.SYNC_DATA == workType) {
            // Only while notifications are being enabled for a sync can the key arrival release
            // the next step.
            if (workFlow == OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS) {
                if (syncKeyReady && descriptorEnabled) {
                    descriptorEnabled = false;
                    runOperatingStep(nextDirective());
                }
            }
        }
    }

    // The state is always recorded. During a data sync, a failure or disconnect while still
    // connecting or enabling notifications is not reported. Otherwise only success, disconnect and
    // failure reach the listener.
    void notifyConnectState(DeviceConnectState state) {
        setConnectState(state);
        if ((state == DeviceConnectState.CONNECTED_FAILED || state == DeviceConnectState.DISCONNECTED) && DeviceWorkType.SYNC_DATA == workType) {
            if (workFlow == OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS || workFlow == OperatingDirective.OPERATING_CONNECT_DEVICE)
                return;
        }
        if ((DeviceConnectState.CONNECTED_SUCCESS == state || DeviceConnectState.DISCONNECTED == state || DeviceConnectState.CONNECTED_FAILED == state)) {
            if (getDeviceListener() != null) {
                getDeviceListener().onConnectStateChange(getMacAddress(), state, this);
            }
        }
    }

    /**
     * 清理连接及同步状态
     */
    @SuppressLint("NewApi")
    void disconnectWithStatus(DisconnectStatus status) {
        // The REQUEST status comes from disconnect, which has already closed the connection, so it
        // only resets retries and pending tasks without calling handleDisconnect.
        retryCount = 0;
        cancelSyncTimeout();
        cancelReconnect();
        if (DisconnectStatus.REQUEST != status) {
            handleDisconnect(status);
        }
    }

    @Override
    public void disconnect() {
        // The tasks are removed while the handler thread still exists; after quitSyncThread the
        // handler's looper has quit.
        cancelReconnect();
        cancelSyncTimeout();
        quitSyncThread();
        super.closeConnection();
        disconnectWithStatus(DisconnectStatus.REQUEST);
    }

    @SuppressLint("InlinedApi")
    private void sendCommand(byte[] commandBytes) {
        // The write and the queue check share the worker's lock. If the worker is not busy after
        // the write, one queued packet becomes currentPacket and is sent.
        synchronized (this) {
            writeCharacteristic(commandBytes, serviceUuid, BleUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.UNKNOWN, ResponseType.UNKNOWN);
            if (!isBusy() && commandQueue != null) {
                if (commandQueue.size() > 0) {
                    currentPacket = commandQueue.remove();
                    super.sendResponsePacket(currentPacket);
                }
            }
        }
    }

    public void setDataCallback(DeviceListener callback) {
        setDeviceListener(callback);
    }

    // Clears everything the key exchange and pairing depend on, leaving a zeroed four-byte random
    // buffer.
    private void resetSyncState() {
        descriptorEnabled = false;
        descriptorEnabled = false;
        randomNumber = new byte[4];
        userNumber = 0;
        syncKeyReady = false;
    }

    // quitSafely lets messages that are already due finish before the looper stops. Nulling the
    // field means a second call does nothing and logs nothing.
    @SuppressLint("NewApi")
    final void quitSyncThread() {
        if (this.syncThread != null) {
            String desc = "clear up handler thread caching on data sync worker,now....";
            BleLog.logMessage(this, desc, 3);
            ActionReporter.getInstance().addActionEvent(this.macAddress, BleActionEventType.Warning_Message, true, desc, null);
            this.syncThread.quitSafely();
            this.syncThread = null;
        }
    }

    final void cancelReconnect() {
        if (this.syncHandler != null) {
            this.syncHandler.removeCallbacks(this.reconnectTask);
        }
    }

    final void cancelSyncTimeout() {
        if (this.syncHandler != null) {
            this.syncHandler.removeCallbacks(this.syncTimeoutTask);
        }
    }

    @Override
    public String getTag() {
        return this.macAddress;
    }

    /**
     * 把用户信息和震动语音设置上报给回调
     */
    private void uploadUserInfo() {
        // Nothing is reported without a listener. Type "04" reports pedometer user info. Types
        // "02" and "01" report weight user info, plus a vibration voice report when that setting
        // also exists. Other types report nothing.
        if (getDeviceListener() != null) {
            String deviceType = this.deviceInfo.getDeviceType();
            if (deviceType.equals("04")) {//马步侠设备
                //上传用户信息
                PedometerUserInfo userInfo = PushManager.getInstance().getPedometerUserInfo(deviceInfo, DeviceWorkType.SYNC_DATA);
                if (userInfo != null) {
                    getDeviceListener().onProductUserInfo(macAddress, userInfo.getDeviceId(), userInfo.getMemberId(), ProductUserInfoType.PEDOMETER_USER_INFO);
                }
            } else if (deviceType.equals("02") || deviceType.equals("01")) {//身高体重设备
                //上传用户信息
                WeightUserInfo userInfo = PushManager.getInstance().getWeightUserInfo(this.deviceInfo.getMacAddress());
                if (userInfo != null) {
                    getDeviceListener().onProductUserInfo(macAddress, userInfo.getDeviceId(), userInfo.getMemberId(), ProductUserInfoType.WEIGHT_USER_INFO);
                }
                if (userInfo != null && PushManager.getInstance().getVibrationVoice(this.deviceInfo.getMacAddress()) != null) {//震动语音设置
                    getDeviceListener().onProductUserInfo(macAddress, userInfo.getDeviceId(), userInfo.getMemberId(), ProductUserInfoType.VIBRATION_VOICE);
                }

            }
        }
    }

}
