/*
 * Keeps the state of one device link and drives it. connectDevice opens the GATT connection
 * through BleAdapter with a GattCallbackHandler built around this worker, and handleGattChange
 * passes link changes on to the ConnectionDetector's protocol callback. Descriptors are enabled
 * one at a time through enableNotify and notifyDescriptorWritten, reads run one characteristic at
 * a time, and each finished step is reported to the GattEventListener. The writing flag lets only
 * one write or read be in flight. Packets written meanwhile wait in commandQueue, and
 * sendNextPacket sends them only after updateState(false) has cleared the flag.
 */
package com.calrovia.ble.gatt.callback;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.connection.ConnectionDetector;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.log.report.bean.LogInfo;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.push.PushCallback;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Base of the device workers: one GATT link, its directive queue (the steps of the current job),
 * the queue of packets to write, notify/read queues and the listeners the results go to.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public abstract class BaseBleWorker extends BaseLogger implements DeviceLinkController {

    protected Context context;
    public String macAddress;
    public LsDeviceInfo deviceInfo;
    public volatile DeviceConnectState connectState = DeviceConnectState.UNKNOWN;
    public volatile DeviceWorkType workType = DeviceWorkType.FREE;
    public volatile OperatingDirective workFlow;
    // The steps of the current job. nextDirective polls it, and reset sets it to null.
    public Queue<ProtocolMessage> processQueue;
    public ProtocolMessage currentCommand;
    // Holds packets that arrive while writing is true. reset and connectDevice both empty it.
    public Queue<ResponsePacket> commandQueue = new LinkedList<ResponsePacket>();
    public ResponsePacket currentPacket;
    public ResponsePacket pendingResponse;
    public PacketProfile packetProfile;
    public BluetoothGatt bluetoothGatt;
    public GattEventListener gattListener;
    public List<BluetoothGattService> services;
    public GattServiceType serviceType = GattServiceType.ALL;
    public boolean servicesRequested;
    public boolean discoverImmediately;
    public CharacteristicStatus readMode;
    public Queue<GattCharacteristicInfo> readQueue;
    public GattCharacteristicInfo currentRead;
    public UUID readFilter;
    public Queue<GattCharacteristicInfo> notifyQueue;
    /** Descriptors to enable and readable info characteristics, as discovered. */
    public Queue<GattCharacteristicInfo> notifyCharacteristics;
    public Queue<GattCharacteristicInfo> infoCharacteristics;
    public boolean descriptorEnabled;
    public boolean requestReady;
    public String commandVersion;
    public int retryCount;
    public byte[] lastPacket;
    public ProtocolMessage lastCommand;
    // Set when a write or read is handed to the platform. It is cleared by updateState(false), by
    // a failed start, or by reset and the disconnect paths.
    private volatile boolean writing;
    // Set only by closeConnection and cleared only by connectDevice, so disconnect(status) leaves
    // it as it was.
    private volatile boolean disconnectRequested;
    protected DeviceListener deviceListener;
    private PushCallback pushListener;
    private GattCallbackHandler gattCallback;

    // connectDevice also builds the callback handler if this method was never called.
    protected void initialize(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        this.macAddress = macAddress;
        this.deviceInfo = deviceInfo;
        this.context = context;
        this.connectState = DeviceConnectState.UNKNOWN;
        this.workType = DeviceWorkType.FREE;
        this.gattCallback = new GattCallbackHandler(this);
    }

    // ---- identity and listeners ----

    public Context getContext() {
        return context;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceAddress() {
        return macAddress;
    }

    public String getTag() {
        return macAddress;
    }

    @Override
    public String getDeviceId() {
        return deviceInfo != null ? deviceInfo.getDeviceId() : null;
    }

    public DeviceListener getDeviceListener() {
        return deviceListener;
    }

    public void setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
    }

    public PushCallback getPushListener() {
        return pushListener;
    }

    public void setPushListener(PushCallback listener) {
        this.pushListener = listener;
    }

    // ---- state ----

    public void setConnectState(DeviceConnectState state) {
        this.connectState = state;
    }

    // Also true from closeConnection until the next connectDevice, whatever connectState holds.
    public boolean isDisconnected() {
        return connectState == DeviceConnectState.DISCONNECTED || disconnectRequested;
    }

    public boolean isDisconnectRequested() {
        return disconnectRequested;
    }

    public boolean isBusy() {
        return writing;
    }

    /** Marks a write or read as in flight (true) or answered (false). */
    public void updateState(boolean busy, String reason) {
        writing = busy;
    }

    public String getWorkingStatus() {
        return "mac=" + macAddress + ",workType=" + workType + ",flow=" + workFlow + ",state=" + connectState + ",busy=" + writing;
    }

    // Clears only the job: bluetoothGatt, services and the listeners stay as they are.
    @Override
    public void reset() {
        processQueue = null;
        currentCommand = null;
        commandQueue.clear();
        currentPacket = null;
        pendingResponse = null;
        workFlow = null;
        workType = DeviceWorkType.FREE;
        writing = false;
        descriptorEnabled = false;
        requestReady = false;
    }

    /** Takes the next step of the job; null when the queue is done. */
    public OperatingDirective nextDirective() {
        currentCommand = processQueue == null ? null : processQueue.poll();
        workFlow = currentCommand == null ? null : currentCommand.getOperatingDirective();
        return workFlow;
    }

    // ---- events from subclasses and helpers ----

    /** A push event from PushManager; workers that take pushes override it. */
    public void onPushEvent(PushEventListener event) {
    }

    /** A log record of this worker. */
    public void onPushEvent(LogInfo logInfo) {
        print(logInfo);
    }

    public void handleGattChange(BluetoothGatt gatt, int gattStatus, int connectStatus, List<BluetoothGattService> gattServices) {
        ConnectionDetector.getInstance().getProtocolCallback().onGattStatusChanged(gatt, gattStatus, connectStatus, gattServices, this);
    }

    // The state is stored before the listener runs, so the listener already sees the new value.
    public void notifyConnectState(DeviceConnectState state, int gattStatus, int connectStatus) {
        connectState = state;
        if (gattListener != null) {
            gattListener.onConnectionStateChange(macAddress, state, gattStatus, connectStatus);
        }
    }

    public void notifyRead(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        if (gattListener != null) {
            gattListener.onCharacteristicRead(serviceUuid, characteristicUuid, data);
        }
    }

    public void notifyCharacteristic(CharacteristicStatus status, UUID serviceUuid, UUID characteristicUuid) {
        if (gattListener != null) {
            gattListener.onCharacteristicStatus(status, true, serviceUuid, characteristicUuid);
        }
    }

    /** A push command packet was written: the device has it. */
    public void handleWrite(String mac, byte[] data, UUID serviceUuid, UUID characteristicUuid, PacketProfile profile) {
        if (pushListener != null && profile != null) {
            pushListener.onPushSuccess(mac, profile);
        }
    }

    // ---- connection ----

    public void connectDevice(String mac, Queue queue, GattEventListener listener, DeviceWorkType type) {
        connectDevice(BleAdapter.getInstance().getBluetoothDevice(mac), queue, listener, type);
    }

    @SuppressWarnings("unchecked")
    public void connectDevice(BluetoothDevice device, Queue queue, GattEventListener listener, DeviceWorkType type) {
        this.processQueue = queue;
        this.gattListener = listener;
        this.workType = type;
        this.disconnectRequested = false;
        this.servicesRequested = false;
        this.writing = false;
        this.commandQueue.clear();
        this.workFlow = OperatingDirective.OPERATING_CONNECT_DEVICE;
        if (gattCallback == null) {
            gattCallback = new GattCallbackHandler(this);
        }
        if (device == null || !BleAdapter.getInstance().isBluetoothAvailable()) {
            notifyConnectState(DeviceConnectState.CONNECTED_FAILED, -1, -1);
            return;
        }
        // A null result from BleAdapter is also reported as a failed connection.
        bluetoothGatt = BleAdapter.getInstance().connect(device, gattCallback);
        if (bluetoothGatt == null) {
            notifyConnectState(DeviceConnectState.CONNECTED_FAILED, -1, -1);
        }
    }

    /** Closes the link at the caller's request. */
    public void closeConnection() {
        // Set first so that isDisconnected is already true while the link is being torn down.
        disconnectRequested = true;
        BluetoothGatt gatt = bluetoothGatt;
        // Cleared before closing, so that findCharacteristic returns null for any later read or
        // write.
        bluetoothGatt = null;
        if (gatt != null) {
            BleAdapter.getInstance().disconnectGatt(gatt, macAddress);
            BleAdapter.getInstance().closeGatt(gatt, macAddress);
        }
        services = null;
        servicesRequested = false;
        writing = false;
        connectState = DeviceConnectState.DISCONNECTED;
    }

    /** Closes the link after a fault or a lost connection, keeping the disconnect-request flag. */
    public void disconnect(DisconnectStatus status) {
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            // For the CLOSE status the link is only closed and not disconnected first.
            // connectState is left untouched here.
            if (DisconnectStatus.CLOSE != status) {
                BleAdapter.getInstance().disconnectGatt(gatt, macAddress);
            }
            BleAdapter.getInstance().closeGatt(gatt, macAddress);
        }
        writing = false;
    }

    /** Ends the job after a fault: the link is closed and the worker is free again. */
    public void handleDisconnect(DisconnectStatus status) {
        // The order matters: close the link, clear the job, then report. The report is sent only
        // if the state is not already DISCONNECTED, so the listener does not get the same state
        // twice.
        disconnect(status);
        reset();
        if (DeviceConnectState.DISCONNECTED != connectState) {
            notifyConnectState(DeviceConnectState.DISCONNECTED, -1, -1);
        }
    }

    public abstract void disconnect();

    public void cancel() {
        disconnect();
    }

    // ---- reads ----

    public void readCharacteristics(Queue<GattCharacteristicInfo> queue, UUID serviceFilter) {
        readMode = CharacteristicStatus.READ_CHARACTERISTIC;
        // The queue is copied, so the caller's queue is not drained.
        readQueue = queue == null ? new LinkedList<GattCharacteristicInfo>() : new LinkedList<GattCharacteristicInfo>(queue);
        readFilter = serviceFilter;
        currentRead = nextRead(readQueue, null);
        // Entries that cannot be started are skipped: an absent characteristic, no GATT, or a
        // refused read. For example, with [A absent, B] the read of A fails, B starts, and
        // currentRead becomes B.
        while (currentRead != null && !readCharacteristic(currentRead, serviceFilter)) {
            currentRead = nextRead(readQueue, currentRead);
        }
        // When no read could start, READ_DONE is reported at once with null UUIDs.
        if (currentRead == null) {
            readMode = null;
            notifyCharacteristic(CharacteristicStatus.READ_DONE, null, null);
        }
    }

    public GattCharacteristicInfo nextRead(Queue<GattCharacteristicInfo> queue, GattCharacteristicInfo last) {
        if (queue == null) {
            return null;
        }
        GattCharacteristicInfo info;
        while ((info = queue.poll()) != null) {
            // The filter is the readFilter field set by readCharacteristics.
            if (readFilter == null || readFilter.equals(info.getServiceUuid())) {
                return info;
            }
        }
        // Once the queue is used up, read mode ends.
        readMode = null;
        return null;
    }

    public boolean readCharacteristic(GattCharacteristicInfo info, UUID serviceFilter) {
        return info != null && readCharacteristic(info.getServiceUuid(), info.getCharacteristicUuid());
    }

    public boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        // Set before the platform call and cleared again if the call is refused, so a refused read
        // does not block later writes.
        writing = true;
        if (!bluetoothGatt.readCharacteristic(characteristic)) {
            writing = false;
            return false;
        }
        return true;
    }

    // ---- notifications ----

    public void enableNotify(List<BluetoothGattService> gattServices, UUID serviceFilter) {
        Queue<GattCharacteristicInfo> queue = new LinkedList<GattCharacteristicInfo>();
        if (gattServices != null) {
            for (BluetoothGattService service : gattServices) {
                // Only characteristics that carry the client characteristic configuration
                // descriptor (2902) are queued.
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.DESCRIPTOR_UUID);
                    if (descriptor != null) {
                        GattCharacteristicInfo info = new GattCharacteristicInfo();
                        info.setServiceUuid(service.getUuid());
                        info.setCharacteristicUuid(characteristic.getUuid());
                        info.setProperties(characteristic.getProperties());
                        info.setDescriptorUuid(descriptor.getUuid());
                        queue.add(info);
                    }
                }
            }
        }
        enableNotify(queue, serviceFilter);
    }

    public void enableNotify(Queue<GattCharacteristicInfo> queue, UUID serviceFilter) {
        notifyQueue = new LinkedList<GattCharacteristicInfo>();
        if (queue != null) {
            for (GattCharacteristicInfo info : queue) {
                if (serviceFilter == null || serviceFilter.equals(info.getServiceUuid())) {
                    notifyQueue.add(info);
                }
            }
        }
        // Stays false until the chain of descriptor writes has run to its end.
        descriptorEnabled = false;
        enableNextDescriptor(null, null);
    }

    /** Enables the queued descriptors except those of the characteristics named by short UUID. */
    public void enableNotifyExcept(Queue<GattCharacteristicInfo> queue, List<String> excludedShortUuids) {
        Queue<GattCharacteristicInfo> wanted = new LinkedList<GattCharacteristicInfo>();
        if (queue != null) {
            for (GattCharacteristicInfo info : queue) {
                // The exclusion list is compared with the uppercased short UUID, so an entry
                // containing lowercase letters never matches.
                if (excludedShortUuids == null || !excludedShortUuids.contains(BleUtils.getShortUuid(info.getCharacteristicUuid()).toUpperCase())) {
                    wanted.add(info);
                }
            }
        }
        enableNotify(wanted, (UUID) null);
    }

    // Called after each descriptor write completes. It starts the next write, or ends the chain.
    public void notifyDescriptorWritten(UUID serviceUuid, UUID characteristicUuid) {
        enableNextDescriptor(serviceUuid, characteristicUuid);
    }

    private void enableNextDescriptor(UUID lastService, UUID lastCharacteristic) {
        GattCharacteristicInfo info;
        // Entries whose characteristic or descriptor is absent, or whose write the platform
        // refuses, are skipped. The loop returns after the first accepted write and waits for its
        // completion callback.
        while (notifyQueue != null && (info = notifyQueue.poll()) != null) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(info.getServiceUuid(), info.getCharacteristicUuid());
            if (characteristic == null) {
                continue;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.DESCRIPTOR_UUID);
            if (descriptor == null) {
                continue;
            }
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            // Indication is chosen whenever the characteristic allows it, even if it also allows
            // notification.
            boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (bluetoothGatt.writeDescriptor(descriptor)) {
                return;
            }
        }
        // Reached when the queue is empty. ENABLE_DONE carries the UUIDs passed in, which are null
        // when nothing was written.
        descriptorEnabled = true;
        notifyCharacteristic(CharacteristicStatus.ENABLE_DONE, lastService, lastCharacteristic);
    }

    // ---- writes ----

    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        // The field is read once, so the null check and the lookup use the same object.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || serviceUuid == null || characteristicUuid == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /**
     * Writes one packet, or queues it when a write is still in flight. writeType is the platform's
     * (1 without response, 2 with).
     */
    public boolean writeCharacteristic(byte[] data, UUID serviceUuid, UUID characteristicUuid, int writeType, PacketProfile profile, ResponseType responseType) {
        ResponsePacket packet = new ResponsePacket();
        packet.setServiceUUID(serviceUuid);
        packet.setWriteCharacter(characteristicUuid);
        packet.setWriteMode(writeType);
        packet.setCmdCode(profile);
        packet.setResponseType(responseType);
        packet.setResponseData(BleUtils.bytesToHex(data));
        // While a write is in flight the packet is queued and true is returned, although nothing
        // has been sent yet.
        if (writing) {
            commandQueue.add(packet);
            return true;
        }
        return sendResponsePacket(packet);
    }

    public boolean writeHexCharacteristic(String hex, UUID serviceUuid, UUID characteristicUuid, int writeType, PacketProfile profile, ResponseType responseType) {
        return writeCharacteristic(BleUtils.hexToBytes(hex), serviceUuid, characteristicUuid, writeType, profile, responseType);
    }

    public boolean sendResponsePacket(ResponsePacket packet) {
        if (packet == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(packet.getServiceUUID(), packet.getWriteCharacter());
        byte[] data = BleUtils.hexToBytes(packet.getResponseData());
        if (characteristic == null || data == null) {
            return false;
        }
        // Only mode 1 is sent without response. Any other value, such as 4, is sent as a default
        // write.
        characteristic.setWriteType(packet.getWriteMode() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(data);
        // The packet, its profile and its bytes are recorded before the write, so they are in
        // place when the write callback arrives.
        pendingResponse = packet;
        packetProfile = packet.getCmdCode();
        lastPacket = data;
        // Set before the call and cleared if the platform refuses it, so the queue does not stall
        // on a write that never started.
        writing = true;
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            writing = false;
            return false;
        }
        return true;
    }

    // Takes the next queued packet without sending it.
    public ResponsePacket nextResponse() {
        return commandQueue.poll();
    }

    /** Sends the next queued packet once the previous write is answered. */
    public void sendNextPacket() {
        // A packet that fails to start leaves writing false, so the next one is tried. For
        // example, with [P1 whose characteristic is absent, P2], P1 is dropped, P2 is written, and
        // the loop stops because writing is now true.
        while (!writing && !commandQueue.isEmpty()) {
            currentPacket = commandQueue.poll();
            sendResponsePacket(currentPacket);
        }
    }
}
