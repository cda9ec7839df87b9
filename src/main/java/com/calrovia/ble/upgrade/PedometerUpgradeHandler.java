/*
 * Runs a firmware upgrade of a BLE pedometer as a chain of steps held in a queue of
 * ProtocolMessage directives, with operatingDirective naming the current step. startUpgrade finds
 * the device, either from the system or by posting a search to a private handler thread. The entry
 * points onNotifyDone, handleLoginPacket and onWriteResponse then advance the chain through
 * nextDirective and dispatchFlow. A disconnect during the upgrade-mode write starts a new search
 * for the upgrade-mode broadcast, after which DFU commands and file frames are written. Status
 * goes to UpgradeCallback, where a failure is sticky, and resetState and release undo the shared
 * connection, timer and thread state.
 */
package com.calrovia.ble.upgrade;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.gatt.BluetoothObject;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.gatt.GattClient;
import com.calrovia.ble.gatt.GattListener;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.packet.GattCallbackAdapter;
import com.calrovia.ble.gatt.packet.PacketDataListener;
import com.calrovia.ble.protocol.codec.LoginPacketParser;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.scan.BleScanner;
import com.calrovia.ble.scan.ScanCallback;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * One instance drives one run at a time, since startUpgrade and startSync both require workType
 * FREE, and it owns its own looper thread from construction until release.
 */
@SuppressLint("InlinedApi")
public class PedometerUpgradeHandler {

    private static final String TAG = PedometerUpgradeHandler.class.getSimpleName();

    /**
     * Started in the constructor and quit only by release; its looper backs handler, so every
     * posted timeout and step message runs on this one thread.
     */
    private HandlerThread handlerThread;

    /**
     * Set to true when the target is found, either from the system device list or from a scan
     * result, just before the scan timeout is removed.
     */
    boolean deviceFound;

    boolean closingNotify;

    /**
     * Cancelled by removeScanCallback, resetState and release once the device is found or the run
     * ends.
     */
    Runnable scanTimeoutTask;


    /**
     * Address startUpgrade was called with; it keys every ActionReporter entry and status
     * callback, and connectGatt sets it as the GattClient's address.
     */
    String sourceMac;

    /**
     * Address that is connected, disconnected and released; startUpgrade and startSync set it, and
     * isMatchingUpgradeMac compares scanned addresses against it.
     */
    String targetMac;

    private File upgradeFile;

    /**
     * Sent as the second byte of the start-DFU command after a cast to byte, so only its low eight
     * bits count.
     */
    private int updateModel;

    /**
     * The first four bytes from getBytes() fill bytes 4 to 7 of the image-size packet, so it must
     * encode to at least four bytes.
     */
    private String checkModel;

    private UpgradeCallback callback;

    /**
     * Last status passed to the callback. UPGRAGE_FAILURE blocks later reports until a new run
     * assigns this field directly. ENTER_UPGRADE_MODE makes handleDisconnect ignore any disconnect
     * that reaches its final branch.
     */
    private DeviceUpgradeStatus upgradeStatus;

    GattClient gattClient;


    /**
     * Stored connection used by handleDisconnect and finishUpgrade; startUpgrade sets it to null,
     * and while it is null finishUpgrade releases the device by address instead.
     */
    BluetoothGatt gatt;


    /**
     * FREE means idle and is required by startUpgrade and startSync; SYNC_DATA marks an active
     * run, and resetState returns it to FREE.
     */
    DeviceWorkType workType;

    private boolean working;


    /**
     * handleDisconnect sets it to DISCONNECTED, while resetState leaves it UNKNOWN because
     * finishUpgrade runs last.
     */
    DeviceConnectState connectState;

    boolean connectStarted;


    /**
     * Selects the service writeCommand writes to and the branch onNotifyDone follows; a value
     * outside the four types writeCommand handles makes every write fail.
     */
    ProtocolType protocolType;

    /**
     * Set false whenever queueResponses adds a packet and true when nextResponse finds the queue
     * empty.
     */
    private boolean responseDone;


    /**
     * Packet last sent; nextResponse removes it from responseQueue by equality before peeking the
     * next one.
     */
    private ResponsePacket currentResponse;

    /**
     * True once every queued characteristic has been handled; the non-UPGRADE path needs both this
     * and loginReceived before it writes the upgrade-mode request.
     */
    private boolean notifyDone;

    /**
     * Consulted only when notifyQueue is already empty. A value of 1 marks notifications done,
     * which covers a queue that held a single characteristic that dispatchFlow already removed.
     */
    int notifyCount;

    private UUID currentNotifyUuid;

    /**
     * Set when a login packet has been answered; it lets onNotifyDone continue when the login
     * arrived before the last characteristic was enabled.
     */
    private boolean loginReceived;

    /**
     * Packets of hex text from queueResponses; each is written while at the head and stays queued
     * until nextResponse drops it.
     */
    private Queue<ResponsePacket> responseQueue;

    /**
     * Characteristics to enable in order; dispatchFlow takes the first with remove(), and
     * nextNotifyCharacteristic walks the rest with remove(Object) followed by peek.
     */
    Queue<GattCharacteristicInfo> notifyQueue;

    private GattCharacteristicInfo currentNotify;


    BleAdapter bleAdapter;

    Runnable connectTimeoutTask;

    Runnable reconnectTask;

    /**
     * Counts reconnect attempts after a disconnect in the connect or indicate step;
     * handleDisconnect stops retrying once it reaches 10, and resetState sets it back to 0.
     */
    int retryCount;


    /**
     * Remaining steps; after the first nextDirective call the head is the current step, because a
     * step is only removed once the following one is requested.
     */
    Queue<ProtocolMessage> directiveQueue;

    Queue<ProtocolMessage> directiveBackup;

    /**
     * Step last taken from directiveQueue; nextDirective uses it to drop the finished step.
     */
    ProtocolMessage currentMessage;

    /**
     * Current step; every event handler branches on it, and nextDirective, resetState and the
     * callers of nextDirective all update it.
     */
    OperatingDirective operatingDirective;



    ScanCallback scanCallback;

    private GattListener gattListener;



    GattCallbackAdapter callbackAdapter;

    private PacketDataListener eventListener;

    /**
     * Runs on handlerThread; messages carry a code in arg1 (1 and 2 connect, 4 sends the next
     * frame, 5 starts a search), and the timeout tasks are posted to it.
     */
    Handler handler;
    /**
     * Maps each enabled characteristic to its service. enableCharacteristic fills it so
     * closeNotify can turn the same characteristics off. It is created in the connect step and set
     * to null by resetState, so enabling needs the connect step to have run.
     */
    Map<UUID, UUID> characteristicServiceMap;
    /**
     * Guards closeNotify so descriptors are disabled once per connection; the connect step sets it
     * back to false.
     */
    boolean notifyClosed;

    Queue pendingQueue;

    /**
     * Every listener and task built here receives this instance and calls back into the
     * package-private methods. The handler thread starts here and keeps running until release is
     * called.
     */
    public PedometerUpgradeHandler(final Context context, final UpgradeCallback callback) {
        scanCallback = new ScanResultHandler(this);
        parseCallback = new HexFileParseListener(this);
        eventListener = new WechatDataListener(this);
        gattListener = new UpgradeGattCallback(this);
        connectTimeoutTask = new ConnectTimeoutTask(this);
        scanTimeoutTask = new ScanTimeoutTask(this);
        reconnectTask = new ReconnectTask(this);
        this.callback = callback;


        bleAdapter = BleAdapter.getInstance();
        workType = DeviceWorkType.FREE;

        operatingDirective = OperatingDirective.OPERATING_FREE;

        directiveQueue = null;
        directiveBackup = null;

        currentMessage = null;

        // Each instance starts its own thread; only this constructor creates it, so once release
        // has quit it this instance has no working handler.
        handlerThread = new HandlerThread("DfuHandlerForAll");
        handlerThread.start();
        handler = new UpgradeHandler(this,handlerThread.getLooper());

        // The file processor reports through parseCallback, which was built above from this
        // instance.
        fileProcessor = new UpgradeFileProcessor(parseCallback);

        // default setting
        setWorking(false,"new instance");


    }

    // the disconnect handling works on the stored gatt field, not on the gatt passed in
    void handleDisconnect(BluetoothGatt gatt, int status, int newState) {
        busy = false;
        String extraInfo = currentStepName();
        // Every disconnect is reported as Abnormal_Disconnect, even one the app asked for.
        // extraInfo is read before any branch calls resetState, which would turn the step name
        // into operating/free.
        ActionReporter.getInstance().report(sourceMac, BleActionEventType.Abnormal_Disconnect, true,extraInfo, null);

        // A drop while connecting or enabling notifications is retried while retryCount is below
        // 10: the client's gatt is released, the stored one disconnected, and a reconnect is
        // posted 5000 ms later. Otherwise the run fails with code 17.
        if ((workType == DeviceWorkType.SYNC_DATA) && ((operatingDirective == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) || (operatingDirective == OperatingDirective.OPERATING_CONNECT_DEVICE))) {
            BleLog.log(this, "try to reconnect upload device......", 3);
            if (retryCount < 10) {
                bleAdapter.releaseGatt(gattClient.getGatt(),targetMac);
                bleAdapter.disconnectGatt(this.gatt,targetMac);
                handler.postDelayed(reconnectTask, 5000L);
            } else {
                bleAdapter.closeGatt(this.gatt);
                // release at the end quits the handler thread, so no reconnect or later step
                // message can run on this instance afterwards.
                updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,17);
                BleLog.log(this, "Warning,failed to reconnect device with mac=" + targetMac + " ;count=" + retryCount, 3);
                resetState();
                bleAdapter.disconnectGatt(this.gatt,targetMac);
                release();
            }
        } else if (operatingDirective == OperatingDirective.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
            // A disconnect in the upgrade-mode write step is not a failure. The status becomes
            // ENTER_UPGRADE_MODE without a callback, and resetState leaves that value in place.
            // The run is reset, the device records are cleared, and code 5 starts a search for the
            // upgrade-mode broadcast.
            upgradeStatus = DeviceUpgradeStatus.ENTER_UPGRADE_MODE;
            resetState();
            bleAdapter.disconnectGatt(this.gatt,targetMac);

            bleAdapter.clearDevice(sourceMac,targetMac);
            BleLog.log(this, "try to find device's upgrade mode broadcast...", 3);
            Message msg = handler.obtainMessage();
            // search for the device broadcast
            msg.arg1 = 5;
            handler.sendMessage(msg);

        } else if (activating && operatingDirective == OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
            // activating is set by the activate-and-reset dispatch, so a disconnect once the
            // waiting step is reached counts as success. It is reported before the reset and
            // release.
            updateUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS,0);
            resetState();

            bleAdapter.disconnectGatt(this.gatt,targetMac);

            bleAdapter.clearDevice(sourceMac,targetMac);

            release();
        } else {
            // While the status is ENTER_UPGRADE_MODE, other disconnects are ignored here, which
            // leaves the search for the upgrade-mode broadcast running.
            if (upgradeStatus != DeviceUpgradeStatus.ENTER_UPGRADE_MODE) {
                // FREE work together with the FREE step means no run is active, as after
                // resetState, so the drop is treated as app-initiated and is only cleaned up
                // without a status.
                if ((workType == DeviceWorkType.FREE) && (operatingDirective == OperatingDirective.OPERATING_FREE)) {
                    BleLog.log(this, "Warning!cancel connection by app..." + currentStepName(), 2);
                    if (connectState != DeviceConnectState.DISCONNECTED) {
                        setConnectState(DeviceConnectState.DISCONNECTED);
                    }

                    bleAdapter.disconnectGatt(this.gatt,targetMac);

                    release();

                    bleAdapter.clearDevice(sourceMac,targetMac);

                } else {

                    BleLog.flush();

                    // Any other drop mid-run fails with code 24 if the adapter still reports
                    // Bluetooth on and code 23 if it is off, then cleans up and quits the thread.
                    if (BleAdapter.getInstance().isBluetoothEnabled()) {
                        updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,24);
                    } else {
                        updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,23);
                    }

                    BleLog.log(this, "Error!Abnormal disconnect..." + currentStepName(), 2);

                    resetState();

                    if (connectState != DeviceConnectState.DISCONNECTED) {
                        setConnectState(DeviceConnectState.DISCONNECTED);
                    }

                    bleAdapter.disconnectGatt(this.gatt,targetMac);

                    release();
                }
            }
        }
    }

    /**
     * Enables one characteristic chosen by its short uuid: fec8 gets indications and 1531 gets
     * notifications, both through BleUuids.DESCRIPTOR_UUID and both recorded in
     * characteristicServiceMap. Any other short uuid is skipped by calling onNotifyDone at once,
     * which moves to the next queued characteristic, so a run of skipped ones recurses through
     * onNotifyDone.
     */
    private void enableCharacteristic(GattCharacteristicInfo target) {
        UUID serviceUuid = target.getServiceUuid();
        if (serviceUuid != null) {
            UUID characteristicUUID = target.getCharacteristicUuid();
            if (characteristicUUID != null) {
                String shortChannel = BleUtils.getShortUuid(characteristicUUID);
                // An empty or null short uuid only logs; no step is advanced and no reset is done.
                if ((shortChannel != null) && (shortChannel.length() > 0)) {
                    if (shortChannel.equalsIgnoreCase("fec8")) {
                        BleLog.log(this, "enable service's characteristic-" + BleUtils.getShortUuid(characteristicUUID), 2);
                        characteristicServiceMap.put(characteristicUUID, serviceUuid);
                        gattClient.setCharacteristicNotify(serviceUuid, characteristicUUID, true);
                        gattClient.enableIndication(serviceUuid, characteristicUUID, BleUuids.DESCRIPTOR_UUID);
                    } else if (shortChannel.equalsIgnoreCase("1531")) {
                        characteristicServiceMap.put(characteristicUUID, serviceUuid);
                        BleLog.log(this, "enable service's characteristic-" + BleUtils.getShortUuid(characteristicUUID), 2);
                        gattClient.setCharacteristicNotify(serviceUuid, characteristicUUID, true);
                        gattClient.setNotificationEnabled(serviceUuid, characteristicUUID, BleUuids.DESCRIPTOR_UUID, true);
                    } else {
                        BleLog.log(this, "no enable this characteristic-" + shortChannel + ";next....", 3);
                        onNotifyDone();
                    }
                } else {
                    BleLog.log(this, "failed to get characteristics :" + shortChannel, 2);
                }
            } else {
                // A missing characteristic uuid ends the run through resetState without any status
                // callback.
                BleLog.log(this, "failed to open current characteristics of channel:" + characteristicUUID, 2);
                resetState();
            }
        } else {
            // A missing service uuid likewise resets without a status callback.
            BleLog.log(this, "failed to open current characteristics of channel ", 2);
            resetState();
        }
    }

    /**
     * Results without an address or scan record are ignored. The upgrade-mode match is tested
     * first, so a device at the same address with an LsD name goes to the upgrade-mode connect
     * (code 2) rather than the normal connect (code 1). Either match stops the scan and cancels
     * the scan timeout.
     */
    void onScanResult(BleScanResults result) {
        String thisMac = result.getAddress();
        byte[] data = result.getScanRecord();

        if ((thisMac != null) && (thisMac.length() > 0) && (data != null) && (data.length > 0)) {
            String broadcastName = BleUtils.parseDeviceName(data);
            boolean isBoardStore = isMatchingUpgradeMac(targetMac, thisMac, broadcastName);
            if (isBoardStore) {
                deviceFound = true;
                removeScanCallback();

                String tag = "upgrade mode broadcast,sourceMac=(" + sourceMac + "),thisMac=(" + thisMac + ")";
                BleLog.log(this, tag, 3);
                ActionReporter.getInstance().report(sourceMac, BleActionEventType.Scan_Results, true,tag, null);

                // stop scan for upgrade device;
                BleScanner.getInstance().stopScan();
                upgradeStatus = DeviceUpgradeStatus.CONNECT_UPGRADE_MODE_DEVICE;

                updateUpgradeStatus(upgradeStatus,0);

                workType = DeviceWorkType.FREE;

                //搜到ls升级后的模式设备，直接连接设备
                Message msg = handler.obtainMessage();
                msg.arg1 = 2;
                // The scanned address, which may differ from targetMac, is handed to the handler;
                // targetMac itself is not changed here.
                msg.obj = thisMac;
                handler.sendMessage(msg);
            } else {
                if (thisMac.equalsIgnoreCase(targetMac)) {
                    deviceFound = true;

                    removeScanCallback();

                    String tag = "normal mode broadcast,mac=" + targetMac;
                    BleLog.log(this, tag, 3);
                    ActionReporter.getInstance().report(sourceMac, BleActionEventType.Scan_Results, true,tag, null);

                    // stop scan for upgrade device;
                    BleScanner.getInstance().stopScan();
                    upgradeStatus = DeviceUpgradeStatus.CONNECT_DEVICE;

                    updateUpgradeStatus(upgradeStatus,0);

                    // connect the device in normal mode
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 1;
                    // obj is the address string here, while startUpgrade sends the same code 1
                    // with a BluetoothDevice as obj.
                    msg.obj = thisMac;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    void setConnectState(DeviceConnectState state) {
        connectState = state;
    }

    /**
     * The status is printed to System.err before the sticky-failure check, so suppressed statuses
     * are still printed. Callers that first assign upgradeStatus and then pass the same value, as
     * onScanResult and startUpgrade do, report normally. That direct assignment is also what
     * clears a failure left from an earlier run.
     */
    void updateUpgradeStatus(DeviceUpgradeStatus status,int messageCode) {
        System.err.println("call back >>> " + status);
        if (DeviceUpgradeStatus.UPGRAGE_FAILURE == upgradeStatus) {// once failed, later statuses are not reported
            return;
        }
        upgradeStatus = status;
        if (callback != null) {
            callback.onUpgradeStatus(sourceMac, status,messageCode);
        }
    }

    /**
     * Starts one step by kind; its result arrives later through onWriteResponse, onNotifyDone or
     * handleLoginPacket, which come back here with the next step. A null step, which nextDirective
     * returns when the queue runs out, resets the run without a status callback. Any step not
     * listed does the same.
     */
    void dispatchFlow(OperatingDirective flow) {
        Message msg = null;
        if (flow == null) {
            resetState();
            return;
        }
        switch (flow) {
            case OPERATING_CONNECT_DEVICE:
                // The 120000 ms connect timeout is cancelled by removeConnectCallbacks, resetState
                // or release. A fresh map is needed because enableCharacteristic writes into it
                // and resetState sets it to null.
                handler.postDelayed(connectTimeoutTask, 120000L);
                connectStarted = true;
                characteristicServiceMap = new HashMap<>();
                notifyClosed = false;//打开该开关，将允许触发后面的close notify流程关闭开关

                // gattClient must already exist, as connectGatt sets it up in startUpgrade;
                // startSync does not create one.
                bleAdapter.connectDevice(targetMac,gattClient.getGattCallback());
                break;
            case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
                // A null notifyQueue skips the step and nothing advances; an empty one makes
                // remove() throw NoSuchElementException.
                if (notifyQueue != null) {
                    loginReceived = false;
                    notifyDone = false;
                    // The first characteristic is removed here, so nextNotifyCharacteristic's
                    // remove(currentNotify) finds nothing to remove for it and simply peeks the
                    // second. With [A, B]: A is removed and enabled; on A's completion B is peeked
                    // and enabled; on B's completion B is removed, the queue is empty and
                    // notifyDone is set.
                    currentNotify = notifyQueue.remove();
                    enableCharacteristic(currentNotify);
                }
                break;
            case OPERATING_WAITING_TO_RECEIVE_DATA:
                BleLog.log(this, "waiting to receive the measure data ...", 2);
                break;
            case OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE:
                updateUpgradeStatus(DeviceUpgradeStatus.ENTER_UPGRADE_MODE,0);
                loginReceived = false;

                // Only the head is sent, and it stays in responseQueue; if nothing has been queued
                // yet, peek gives null and nothing is written.
                currentResponse = responseQueue.peek();
                sendResponse(currentResponse, false);
                break;
            case OPERATING_WRITE_START_DFU_COMMAND:
                // The start command is two bytes, 1 followed by updateModel; for example,
                // updateModel 4 gives {1, 4}.
                byte[] startCommand = {1, (byte) updateModel};
                writeCommand(startCommand, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case OPERATING_WRITE_INIT_DFU_COMMAND:
                BleLog.log(this, "write init data to device.....", 3);
                // Builds {8, 10, 0}. The value 10 is written little-endian into four bytes as 0A
                // 00 00 00, and only the first two are copied after the leading 8. The byte order
                // must be set before asIntBuffer(), because the int view takes the buffer's order
                // when it is created.
                byte[] initCommand = new byte[3];
                initCommand[0] = 8;
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.asIntBuffer().put(10);
                System.arraycopy(buffer.array(), 0, initCommand, 1, 2);
                writeCommand(initCommand, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case OPERATING_WRITE_IMAGE_SIZE_COMMAND:
                BleLog.log(this, "Upgrade Process >> write image size and check model to device.....", 3);
                // Eight bytes go to the DFU packet characteristic rather than the control point.
                // Bytes 0 to 3 hold imageSize little-endian and bytes 4 to 7 the first four bytes
                // of checkModel; for example, imageSize 0x00012345 gives 45 23 01 00 first.
                byte[] modeData = checkModel.getBytes();
                byte[] imageData = new byte[8];
                System.arraycopy(modeData, 0, imageData, 4, 4);
                ByteBuffer bufferSize = ByteBuffer.allocate(4);
                bufferSize.order(ByteOrder.LITTLE_ENDIAN);
                bufferSize.asIntBuffer().put(imageSize);
                System.arraycopy(bufferSize.array(), 0, imageData, 0, 4);
                writeCommand(imageData, BleUuids.DEVICE_DFU_PACKET_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND:
                byte[] receireData = {3};
                writeCommand(receireData, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND:
                byte[] validateData = {4};
                writeCommand(validateData, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND:
                // activating is set before the write, so handleDisconnect and cancelUpgradeRequest
                // report success once the waiting step is reached.
                activating = true;
                byte[] activateAndResetData = {5};
                writeCommand(activateAndResetData, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case OPERATING_WRITE_FILE_DATA_TO_DEVICE:
                BleLog.clear();
                // Cleared for each frame; onWriteResponse holds back every tenth frame until this
                // is true again.
                sendWaiting = false;
                // count is how many frames have left hexFrames, which must be non-null. With
                // frameTotal 200 and 150 frames left it is 50, and the same number goes to
                // onUpgradeProgress after the send request is queued.
                int count = frameTotal - hexFrames.size();
                BleLog.log(this, "hex file frame count:" + frameTotal + "; current frame number:" + count, 3);
                msg = handler.obtainMessage();
                // send the next frame
                msg.arg1 = 4;
                handler.sendMessage(msg);
                if (callback != null) {
                    callback.onUpgradeProgress(sourceMac, imageSize, frameTotal, count);
                }
                break;
            default:
                resetState();
                break;
        }
    }

    /**
     * Turns the packet's hex text into bytes with BleUtils.hexCharsToBytes and writes it with a
     * response, but only to PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID. Any other characteristic
     * is only logged. A null packet or empty text writes nothing.
     */
    void sendResponse(ResponsePacket responsePacket, boolean wechatStyle) {
        if ((responsePacket != null) && (responsePacket.getResponseData().length() > 0)) {

            char messageChars[] = responsePacket.getResponseData().toCharArray();

            byte[] responseData = BleUtils.hexCharsToBytes(messageChars);

            UUID characteristic = responsePacket.getWriteCharacter();

            if (BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(characteristic)) {
                writeCommand(responseData, characteristic, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                BleLog.log(this, "Error,failed to write response..reason uuid=" + characteristic, 3);
            }
        }

        if (responseDone) {
            BleLog.log(this, "Clear...no packets need to response.....", 3);
        }
    }

    /**
     * Always registers a new GattClient and BluetoothObject for the address, so afterwards
     * gattClient is the new client. An earlier object for the address that still holds a client is
     * disconnected first. The client's address is set to sourceMac, not to the targetMac
     * parameter.
     */
    private void connectGatt(String targetMac) {
        BluetoothObject bluetoothObject = bleAdapter.getBluetoothObject(targetMac);
        if (bluetoothObject!=null&&bluetoothObject.getGatt()!=null) {
            BleLog.log(this, "Warning,repeat connection with bluetooth obj:" + bluetoothObject.toString(), 1);

            bleAdapter.disconnectGatt(bluetoothObject.getGatt().getGatt(),targetMac);

            gattClient = new GattClient(gattListener);
            bluetoothObject=new BluetoothObject();
            bluetoothObject.setGatt(gattClient);
            bluetoothObject.setMacAddress(targetMac);
            bleAdapter.addBluetoothObject(bluetoothObject);
        } else {
            gattClient = new GattClient(gattListener);
            bluetoothObject=new BluetoothObject();
            bluetoothObject.setGatt(gattClient);
            bluetoothObject.setMacAddress(targetMac);
            bleAdapter.addBluetoothObject(bluetoothObject);
        }
        gattClient.setMacAddress(sourceMac);
    }


    /**
     * Begins a run for an address that is already known, without scanning: the first step is
     * dispatched at once. It needs workType FREE. Unlike startUpgrade it sets neither sourceMac,
     * gattClient nor the upgrade file, and a rejected call only logs, with no status callback.
     */
    void startSync(String address, Queue<ProtocolMessage> directives) {
        if ((address != null) && (directives != null) && (workType == DeviceWorkType.FREE)) {
            activating = false;
            responseQueue = new LinkedList<>();
            workType = DeviceWorkType.SYNC_DATA;
            directiveQueue = directives;
            directiveBackup = new LinkedList<>(directives);// used to reset state only;
            notifyDone = false;
            setWorking(false,"connect deivce");
            targetMac = address;
            BleLog.log(this, "connect target address - " + address, 1);
            // remove() takes the head, so currentMessage is already out of the queue and the first
            // nextDirective call only peeks the following step.
            currentMessage = directiveQueue.remove();
            operatingDirective = currentMessage.getOperatingDirective();
            dispatchFlow(operatingDirective);
        } else {
            BleLog.log(this, "Error,Failed to read measure data,for null..." + (address == null), 1);
        }
    }

    /**
     * Splits hex text into packets of 40 characters plus one shorter packet for any remainder, all
     * for the same characteristic, and appends them to responseQueue, which must already exist.
     * For a 100-character message, 100 / 40 gives 2 full packets (0-40 and 40-80), and 100 % 40 =
     * 20 adds a last packet for 80-100. Null or empty text adds nothing and leaves responseDone
     * unchanged.
     */
    private void queueResponses(String message, UUID writeCharacter) {
        if ((message != null) && (message.length() > 0) && (message != null) && (message.length() > 0)) {
            // we need to split message as per response package setting;
            int responsePackageCount = message.length() / 40;
            int messageLength = message.length();
            // write each package now;
            for (int idx = 0; idx < responsePackageCount; idx++) {
                responseDone = false;
                // pick No.[x] package;
                String packStream = message.substring(idx * 40, (idx * 40) + 40);
                // create a new response pack;
                ResponsePacket pack = new ResponsePacket();

                pack.setResponseData(packStream);
                pack.setWriteCharacter(writeCharacter);
                // add to the queue for writing;
                responseQueue.add(pack);
                // log for debug;
                BleLog.log(this, "put response packet to queue:" + pack.toString(), 3);
            }

            // check if still need to send;
            boolean wait = messageLength % 40 > 0;
            if (wait) {
                responseDone = false;
                // pick last No.[n] package;
                String packStream = message.substring(responsePackageCount * 40, message.length());
                // create a new response pack;
                ResponsePacket pack = new ResponsePacket();
                pack.setResponseData(packStream);
                pack.setWriteCharacter(writeCharacter);
                // add to the queue for writing;
                responseQueue.add(pack);
                // log for debug;
                BleLog.log(this, "put response packet to queue:" + pack.toString(), 3);
            }
        }
    }

    /**
     * Every [ and ] is removed from each string before splitting, so "[A1B2]" becomes "A1B2"; all
     * packets go to PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.
     */
    private void writeWechatResponses(List<String> writes) {
        if ((writes != null) && (writes.size() > 0)) {
            for (int idx = 0; idx < writes.size(); idx++) {
                String signature = writes.get(idx).toString();
                String value = signature.replace("[", "");
                value = value.replace("]", "");
                queueResponses(value, BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
            }
        }
    }

    /**
     * The log line and the assignment both run under this instance's lock.
     */
    void setWorking(boolean working,String reason) {
        synchronized (this) {
            BleLog.log(this, "set status is working...." + reason, 3);
            this.working = working;
        }
    }

    /**
     * Handles a write completion according to the current step. The five listed command steps are
     * reported with the reply bytes and a short step name; for example,
     * OPERATING_WRITE_START_DFU_COMMAND gives operating/write/start/dfu/command, which is trimmed
     * to write/start/dfu. The file-data and validate steps are not reported.
     */
    void onWriteResponse(byte[] dataPackage) {
        if ((operatingDirective == OperatingDirective.OPERATING_WRITE_START_DFU_COMMAND) ||
                (operatingDirective == OperatingDirective.OPERATING_WRITE_IMAGE_SIZE_COMMAND) ||
                (operatingDirective == OperatingDirective.OPERATING_WRITE_INIT_DFU_COMMAND) ||
                (operatingDirective == OperatingDirective.OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND) ||
                (operatingDirective == OperatingDirective.OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND)

                ) {
                String status = currentStepName();
                status = status.replace("operating/", "");
                status = status.replace("/command", "");

                String extraInfo=">>" + BleUtils.bytesToDashHex(dataPackage) + "; status=" + status;


                ActionReporter.getInstance().report(sourceMac, BleActionEventType.Write_Response, true,extraInfo, null);
        }


        if (operatingDirective == OperatingDirective.OPERATING_WRITE_START_DFU_COMMAND) {//面板回执之后才操作下一步
            operatingDirective = nextDirective();
            // The image-size step needs the parsed file, so it is dispatched only when hexFrames
            // is non-empty and imageSize is positive. Otherwise it stays as the current step
            // without being sent. Any other next step, including null, ends the run without a
            // status callback.
            if (operatingDirective == OperatingDirective.OPERATING_WRITE_IMAGE_SIZE_COMMAND) {
                // hex file生成 imageSize和frameTotal
                if (hexFrames != null && hexFrames.size() > 0 && imageSize > 0) {
                    dispatchFlow(operatingDirective);
                } else {
                    BleLog.log(this, "Waiting for hex file processor.....,", 3);
                }

            } else {
                resetState();
            }

        } else if (operatingDirective == OperatingDirective.OPERATING_WRITE_INIT_DFU_COMMAND) {
            // pendingSend is cleared when the init command is answered; the file-data branch below
            // only dispatches past the last frame once it is true again.
            pendingSend = false;
            dispatchFlow(nextDirective());
        } else if (operatingDirective == OperatingDirective.OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND) {
            String message = "upgrading,write file data...";
            ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,message, null);
            dispatchFlow(nextDirective());
        } else if (operatingDirective == OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE) {
            // hexFrames must be non-null here. sentFrames counts responses across the whole
            // upload: at 9 and 11 the next frame is requested at once, while at 10 and 20 it is
            // requested only if sendWaiting is already true.
            if (hexFrames.size() > 0) {
                sentFrames++;
                // every tenth frame is only sent once sendWaiting is set
                if (sentFrames > 0 && (sentFrames % 10) == 0) {
                    if (sendWaiting) {
                        dispatchFlow(operatingDirective);
                    }
                } else {
                    dispatchFlow(operatingDirective);
                }
            } else {
                // When no frames remain the step advances, but the next step is dispatched only if
                // pendingSend is true; otherwise operatingDirective names it and nothing is
                // written.
                BleLog.flush();
                operatingDirective = nextDirective();
                if (pendingSend) {
                    dispatchFlow(operatingDirective);
                }
            }

        } else if (operatingDirective == OperatingDirective.OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND) {
            // After activate-and-reset the step only advances, without a dispatch. If the new step
            // is OPERATING_WAITING_TO_RECEIVE_DATA, a later disconnect or cancel is reported as
            // success.
            operatingDirective = nextDirective();
        }
    }

    /**
     * Writes to the service chosen by protocolType. The three pedometer types use
     * PEDOMETER_SERVICE_UUID_WECHAT with a response, ignoring writeType. UPGRADE uses the DFU
     * service, with or without a response according to writeType. A false result, any other
     * protocol type, or a null or empty command fails the run with code 25; a successful write
     * marks the instance working.
     */
    void writeCommand(byte[] command, UUID channel,int writeType) {


        if ((command != null) && (command.length > 0)) {
            boolean result=false;
            if ((protocolType == ProtocolType.WECHAT_PEDOMETER) || (protocolType == ProtocolType.A5) || (protocolType == ProtocolType.WECHAT_CALL_PEDOMETER)) {
                result=gattClient.writeCharacteristic(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT, channel, command);
            } else if (protocolType == ProtocolType.UPGRADE) {
               if(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE==writeType){
                   //no response
                   result=gattClient.writeCharacteristicWithoutResponse(BleUuids.DEVICE_DFU_SERVICE_UUID,channel,command);
               }else{
                   //need response
                   result=gattClient.writeCharacteristic(BleUuids.DEVICE_DFU_SERVICE_UUID,channel,command);
               }
            }
            if (!result) {
                onWriteFailed();
            } else {
                setWorking(true,"writeCommandToDevice");
            }
        } else {
            onWriteFailed();
        }
    }

    // the upgrade mode device advertises with a shifted address, or with the same address and an "LsD" name
    private boolean isMatchingUpgradeMac(String targetMac, String thisMac, String deviceName) {
        // Addresses are read as hex numbers with the colons removed; targetValue is scanned minus
        // target and thisValue is target minus scanned. Target 00:00:00:00:00:10 and scanned
        // 00:00:00:00:00:12 give targetValue 2, a match. Target 00:00:00:00:01:00 and scanned
        // 00:00:00:00:00:01 give thisValue 255, also a match. Characters other than hex digits and
        // colons throw NumberFormatException.
        boolean result = false;
        if ((thisMac == null) || (thisMac.length() == 0)) {
            return result;
        }
        if ((targetMac == null) || (targetMac.length() == 0)) {
            return result;
        }
        String chunk1 = targetMac.replace(":", "");
        String chunk2 = thisMac.replace(":", "");
        int targetValue = (int) (Long.parseLong(chunk2, 16) - Long.parseLong(chunk1, 16));
        int thisValue = (int) (Long.parseLong(chunk1, 16) - Long.parseLong(chunk2, 16));
        result = ((targetValue == 2) || (thisValue == 254) || (thisValue == 255) || ((targetValue == 0) && ((deviceName != null) && (deviceName.startsWith("LsDfu") || deviceName.startsWith("LsD")))));
        return result;
    }

    /**
     * Turns off notifications on the first characteristic in the collection that belongs to
     * PEDOMETER_SERVICE_UUID_WECHAT with short uuid fec8. Returns false when there is no such
     * characteristic or its uuids are null. Unlike closeNotify, it neither reads nor updates
     * characteristicServiceMap or notifyClosed.
     */
    boolean closeTargetNotify(Queue<GattCharacteristicInfo> characteristics) {
        GattCharacteristicInfo target = null;
        boolean result = true;
        if ((characteristics != null) && (characteristics.size() > 0)) {
            for (GattCharacteristicInfo characteristic : characteristics) {
                UUID serviceUuid = characteristic.getServiceUuid();
                UUID characteristicUUID = characteristic.getCharacteristicUuid();
                String shortChannel = BleUtils.getShortUuid(characteristicUUID);
                boolean WECHAT_PEDOMETER = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT.equals(serviceUuid) && "fec8".equalsIgnoreCase(shortChannel);
                if (WECHAT_PEDOMETER) {
                    target = characteristic;
                    break;
                }
            }
        }

        if (target == null) {
            BleLog.log(this, "warning,failed to get target characteristic  to close,next....", 3);
            result = false;
        } else {
            UUID serviceUUID = target.getServiceUuid();
            UUID characteristicUUID = target.getCharacteristicUuid();
            if ((serviceUUID != null) && (characteristicUUID != null)) {
                gattClient.setCharacteristicNotify(serviceUUID, characteristicUUID, false);
                gattClient.setNotificationEnabled(serviceUUID, characteristicUUID, BleUuids.DESCRIPTOR_UUID, false);
            } else {
                result = false;
            }
        }
        return result;
    }

    void setConnectStateOnly(DeviceConnectState state) {
        connectState = state;
    }

    /**
     * Reads a hex packet with spaces removed: characters 8 to 11 are a hex length field, and
     * characters 12 to 15 are the command field passed to LoginPacketParser. Only a length field
     * equal to 10001 is treated as login, and anything else closes the notifications without
     * changing the step. The text must have at least 16 characters after the spaces are removed,
     * or substring throws.
     */
    void handleLoginPacket(String strData) {
        List<String> writes = new ArrayList();
        String tempString = strData.replace(" ", "");
        String lengthSign = tempString.substring(8, 12);
        int length = Integer.valueOf(lengthSign, 16);
        String cmdSign = tempString.substring(12, 16);
        switch (length) {
            case 10001:
                List<String> loginResponses = LoginPacketParser.parseLogin(cmdSign);
                if (loginResponses != null && loginResponses.size() > 0) {
                    writes = loginResponses;
                    writeWechatResponses(writes);
                    // loginReceived is set before the check, so if characteristics are still being
                    // enabled, onNotifyDone moves on to the upgrade-mode write after the last one.
                    // In that case the else branch below logs a repeat even for the first login.
                    loginReceived = true;
                    if (notifyDone && operatingDirective == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {
                        operatingDirective = nextDirective();
                        if (operatingDirective == OperatingDirective.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
                            dispatchFlow(operatingDirective);
                        } else {
                            String failed = "failed to  pass the next step on upgrade process...." + currentStepName();
                            BleLog.log(this, failed, 2);
                            ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,failed, null);
                            resetState();
                        }
                    } else {
                        String message = "repeat receives the login packet.....";
                        BleLog.log(this, message, 2);
                        ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,message, null);
                    }
                } else {
                    // A null or empty parse result resets the run without a status callback.
                    resetState();
                }
                break;
            default:
                BleLog.log(this, "not login packet.........", 2);
                ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,"not login packet.........", null);
                closeNotify();
                break;
        }
    }

    /**
     * Drops the packet just sent and returns the next one without sending it. Returns null when
     * responseQueue is null or empty; in the empty case responseDone becomes true.
     */
    final ResponsePacket nextResponse() {
        ResponsePacket result = null;
        if (responseQueue != null) {
            responseQueue.remove(currentResponse);
            currentResponse = responseQueue.peek();
            if (currentResponse != null) {
                BleLog.log(this, "next response package is :" + currentResponse, 3);
                result = currentResponse;
            } else {
                BleLog.log(this, "Done,no next response package to write ....", 1);
                responseDone = true;
            }
        }
        return result;
    }

    /**
     * Removes currentMessage by equality, peeks the next message, sets operatingDirective to its
     * step and returns it, leaving that message at the head. A null or empty queue, or one emptied
     * by the removal, returns null and leaves operatingDirective unchanged here. Callers that
     * assign the result then hold null, and dispatchFlow(null) resets the run.
     */
    @SuppressLint("DefaultLocale")
    final OperatingDirective nextDirective() {
        OperatingDirective result = null;
        if ((directiveQueue != null) && !directiveQueue.isEmpty()) {
            directiveQueue.remove(currentMessage);
            currentMessage = directiveQueue.peek();
            if (currentMessage != null) {
                operatingDirective = currentMessage.getOperatingDirective();
                String step = "next step is :" + operatingDirective;
                BleLog.log(this, step.toLowerCase(), 3);
                result = operatingDirective;
            } else {
                String tag = "Failed to get next operating directive by " + currentMessage;
                BleLog.log(this, tag, 1);
            }
        } else {
            String tag = "Failed to get next operating directive for null...";
            BleLog.log(this, tag, 1);
        }
        return result;
    }

    /**
     * Walks notifyQueue with the same remove-then-peek pattern as nextDirective, also setting
     * currentNotifyUuid. notifyDone is set when the removal empties the queue, or when the queue
     * is already empty and notifyCount is 1. An already empty queue with any other count only logs
     * and leaves notifyDone false, so nothing advances.
     */
    private GattCharacteristicInfo nextNotifyCharacteristic() {
        GattCharacteristicInfo result = null;
        if (notifyQueue != null && !notifyQueue.isEmpty()) {
            notifyQueue.remove(currentNotify);
            currentNotify = notifyQueue.peek();
            if (currentNotify != null) {
                currentNotifyUuid = currentNotify.getCharacteristicUuid();
                BleLog.log(this, "next set notify characteristic is :" + currentNotifyUuid, 3);
                result = currentNotify;
            } else {
                BleLog.log(this, "Done,no next characteristic to set notify ....", 1);
                notifyDone = true;
            }
        } else {
            if (notifyCount == 1) {
                BleLog.log(this, "Done,no next characteristic to set notify ....", 1);
                notifyDone = true;
            } else {
                BleLog.log(this, "next set notify characteristic is null...", 1);
            }
        }
        return result;
    }

    /**
     * Ends the current run: cancels the connect, reconnect and scan timeouts, drops the
     * characteristic map and the retry count, and releases the connection through finishUpgrade.
     * It sends no status callback, so callers that report a result do so first. The handler thread
     * keeps running.
     */
    final void resetState() {

        removeConnectCallbacks();
        removeScanCallback();

        busy = false;
        characteristicServiceMap = null;
        // finishUpgrade sets connectState to UNKNOWN right after this, so UNKNOWN is the value
        // that remains.
        setConnectStateOnly(DeviceConnectState.DISCONNECTED);
        retryCount = 0;

        finishUpgrade();
    }

    /**
     * The step name is logged and reported before operatingDirective becomes OPERATING_FREE.
     * workType FREE afterwards lets startUpgrade or startSync accept a new run. With no stored
     * gatt, the device is released by targetMac.
     */
    private void finishUpgrade() {
        String step = "cancel device upgrade processing... " + currentStepName();
        BleLog.log(this, step, 3);
        ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,step, null);
        workType = DeviceWorkType.FREE;
        operatingDirective = OperatingDirective.OPERATING_FREE;
        connectState = DeviceConnectState.UNKNOWN;

        if (gatt == null) {
            bleAdapter.releaseDevice(targetMac);
        } else {
            bleAdapter.releaseGatt(gatt,targetMac);
        }

    }

    /**
     * Underscores become slashes, XOR becomes default (matched before lowercasing), and the result
     * is lowercased; for example, OPERATING_WRITE_FILE_DATA_TO_DEVICE gives
     * operating/write/file/data/to/device. With no step it returns null, which string
     * concatenation prints as null.
     */
    final String currentStepName() {
        String flowName = null;
        if (operatingDirective != null) {
            flowName = operatingDirective.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
        }
        return flowName;
    }

    /**
     * Reports code 25 and then resets; because failure is sticky, no later status is reported
     * until a new run assigns upgradeStatus directly.
     */
    private void onWriteFailed() {
        String tag = "Error ! failed to write command -" + currentStepName();
        BleLog.log(this, tag, 3);
        ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,tag, null);
        updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,25);
        resetState();
    }

    /**
     * Enables the next queued characteristic, if any. With the UPGRADE protocol, once all are done
     * the step advances, and the start-DFU command is sent if that is the next step. Other
     * protocols need both notifyDone and loginReceived. The step is advanced only while it is
     * still the indicate step, so a step that handleLoginPacket already advanced is not advanced
     * again.
     */
    final void onNotifyDone() {
        currentNotify = nextNotifyCharacteristic();
        if (currentNotify != null) {
            enableCharacteristic(currentNotify);
        }
        if (protocolType == ProtocolType.UPGRADE) {
            if (notifyDone) {
                operatingDirective = nextDirective();
                if (operatingDirective == OperatingDirective.OPERATING_WRITE_START_DFU_COMMAND) {
                    dispatchFlow(operatingDirective);
                }
            }
        } else {
            if (notifyDone && loginReceived) {
                if (operatingDirective == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {
                    operatingDirective = nextDirective();
                }
                if (operatingDirective == OperatingDirective.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
                    dispatchFlow(operatingDirective);
                }
            }
        }

    }

    final void removeConnectCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(connectTimeoutTask);
            handler.removeCallbacks(reconnectTask);
        }
    }

    private void removeScanCallback() {
        if (handler != null) {
            handler.removeCallbacks(scanTimeoutTask);
        }
    }

    /**
     * closeNotify runs before resetState, because resetState sets characteristicServiceMap to null
     * and closeNotify would then have nothing to disable. A cancel in the waiting step after
     * activate-and-reset reports success; any other cancel reports failure with code 26. The
     * handler thread is not quit here.
     */
    public void cancelUpgradeRequest() {
        BleLog.log(this, "send cancel upgrade process request from app now.... ", 1);
        ActionReporter.getInstance().report(sourceMac, BleActionEventType.Request_Disconnect, true,"send cancel upgrade process request from app now.... ", null);

        closeNotify();

        if (activating && operatingDirective == OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
            updateUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS,0);
        } else {
            updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,26);
        }

        resetState();
    }

    /**
     * Cleared by startUpgrade, handleDisconnect and resetState.
     */
    boolean busy;
    /**
     * Parses the upgrade file; startUpgrade starts it, and results come back through
     * parseCallback.
     */
    UpgradeFileProcessor fileProcessor;
    private FileParseCallback parseCallback;
    /**
     * frameTotal minus hexFrames.size() gives the progress count, and imageSize is sent
     * little-endian in the image-size command, which waits until it is positive.
     */
    int frameTotal, imageSize;
    /**
     * Cleared when the init command is answered; it gates the dispatch past the last frame.
     */
    boolean pendingSend;
    /**
     * Cleared for each frame; every tenth frame is requested only while this is true.
     */
    boolean sendWaiting;
    /**
     * Counts file-data write responses while frames remain and is checked for multiples of 10.
     */
    int sentFrames;
    /**
     * Frames still to send; startUpgrade sets it to null, and the image-size step waits until it
     * is non-empty.
     */
    List<byte[]> hexFrames;
    /**
     * Set by the activate-and-reset dispatch and cleared by startUpgrade and startSync; together
     * with the waiting step it turns a disconnect or a cancel into success.
     */
    private boolean activating;

    /**
     * Needs a non-null address and directives and workType FREE; file must also be non-null, since
     * its name is read. sourceMac and targetMac both start as the address. If the system already
     * knows the device, it is connected at once with code 1; otherwise code 5 asks the handler to
     * search.
     */
    public void startUpgrade(final String address, final Queue<ProtocolMessage> directives, final File file, final int updateModel, final String checkModel) {
        if ((address != null) && (directives != null) && (workType == DeviceWorkType.FREE)) {

            setWorking(false,"search device broadcast");

            workType = DeviceWorkType.SYNC_DATA;

            callbackAdapter = new GattCallbackAdapter(address, eventListener);

            busy = false;

            sourceMac = address;

            activating = false;

            responseQueue = new LinkedList<>();

            hexFrames = null;

            upgradeFile = file;

            this.updateModel = updateModel;

            this.checkModel = checkModel;

            // Parsing starts before the device is found; if it has not finished by the image-size
            // step, onWriteResponse leaves that step waiting.
            fileProcessor.startProcessing(upgradeFile, sourceMac);

            directiveQueue = directives;

            directiveBackup = new LinkedList<>(directives);

            notifyDone = false;
            targetMac = address;

            retryCount = 0;

            // With gatt null, finishUpgrade releases the device by address until a connection is
            // stored.
            gatt = null;
            String upgradeFileName = file.getName().toUpperCase();
            String tips = "Upgrade Process >> update model=" + this.updateModel + "; check model=" + checkModel + " ; file name=" + upgradeFileName;
            BleLog.log(this, tips, 3);
            ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,tips, null);

            connectGatt(address);

            BluetoothDevice device = bleAdapter.getSystemDevice(this.targetMac);
            if (device != null) {
                String tips2 = "success to get the device from system...." + targetMac;
                BleLog.log(this, tips2, 3);
                ActionReporter.getInstance().report(sourceMac, BleActionEventType.Check_Connected, true,tips2, null);
                // upgradeStatus is assigned before the call, so a failure left from an earlier run
                // does not block this report.
                upgradeStatus = DeviceUpgradeStatus.CONNECT_DEVICE;
                updateUpgradeStatus(upgradeStatus,0);
                //found device;
                deviceFound = true;
                removeScanCallback();
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                // obj here is a BluetoothDevice, while onScanResult sends code 1 with the address
                // string.
                msg.obj = device;
                handler.sendMessage(msg);
            } else {
                upgradeStatus = DeviceUpgradeStatus.SEARCH_DEVICE;
                updateUpgradeStatus(upgradeStatus,0);
                // search for the device broadcast
                Message msg = handler.obtainMessage();
                msg.arg1 = 5;
                handler.sendMessage(msg);
            }
        } else {
            String errorTips = "Error,failed to upgrade device,for null..." + (address == null);
            BleLog.log(this, errorTips, 1);
            ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,errorTips, null);
            // A rejected request reports failure with code 0. Because the failure status is
            // sticky, it is not reported if the previous run already failed. While a run is
            // active, it is reported for the requested address and the running status is kept.
            if (workType == DeviceWorkType.FREE) {
                updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,0);
            } else if (callback != null) {
                callback.onUpgradeStatus(address, DeviceUpgradeStatus.UPGRAGE_FAILURE,0);
            }
        }
    }

    /**
     * Disables each characteristic recorded by enableCharacteristic, using the stored service
     * uuid. notifyClosed becomes true only when at least one entry is disabled, so a call with no
     * client or an empty map can be repeated later. The connect step clears the flag for the next
     * connection.
     */
    public void closeNotify() {
        if (!notifyClosed) {

            if (gattClient != null && characteristicServiceMap != null && !characteristicServiceMap.isEmpty()) {

                for (Map.Entry<UUID, UUID> entry : characteristicServiceMap.entrySet()) {
                    String tag = "close notify character(" + BleUtils.getShortUuid(entry.getKey()) + ").....";
                    BleLog.log(this, tag, 3);
                    ActionReporter.getInstance().report(sourceMac, BleActionEventType.Close_Character, true,tag, null);
                    notifyClosed = true;
                    gattClient.setCharacteristicNotify(entry.getValue(), entry.getKey(), false);
                    gattClient.setNotificationEnabled(entry.getValue(), entry.getKey(), BleUuids.DESCRIPTOR_UUID, false);
                }
            } else {
                BleLog.log(this, "Warnging,failed to close notify character,with state=" + connectState, 1);
            }
        }

    }

    /**
     * Cancels the three timeout tasks and quits the looper with quitSafely, which lets messages
     * already due run but drops later ones. Messages posted afterwards are not handled, so this
     * instance cannot reach the scan or connect step of a new run.
     */
    @SuppressLint("NewApi")
    public void release() {
        if (handlerThread != null) {
            handler.removeCallbacks(connectTimeoutTask);
            handler.removeCallbacks(scanTimeoutTask);
            handler.removeCallbacks(reconnectTask);
            BleLog.log(this, "clear up handler thread caching on dfu handler,now....", 3);
            ActionReporter.getInstance().report(sourceMac, BleActionEventType.Upgrade_Message, true,"clear up handler thread caching on dfu handler,now....", null);
            handlerThread.quitSafely();
        }
    }
}
