/*
 * Receives GATT events for the upgrade connection and drives the PedometerUpgradeHandler flow from
 * them. A connect leads to a single service discovery request. Discovery picks the protocol type,
 * copies the notify queue and closes its notifications, and a close or a DFU notification moves
 * the flow on through dispatchFlow. Writes on the pedometer service continue with the next
 * response, and writes on the DFU service go to onWriteResponse. Each disconnect or discovery
 * failure clears connectStarted, removes the connect timeout and calls handleDisconnect.
 */
package com.calrovia.ble.upgrade;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PhoneBrand;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.gatt.GattListener;
import com.calrovia.ble.d.scale.ProtocolRegistry;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class UpgradeGattCallback extends GattListener {
    final PedometerUpgradeHandler controller;

    UpgradeGattCallback(PedometerUpgradeHandler handler) {
        this.controller = handler;
    }

    @Override
    public void onServicesDiscovered(List serviceList, Queue<GattCharacteristicInfo> notifyQueue, Queue<GattCharacteristicInfo> readQueue) {
        // Discovery ends the connect attempt, so connectStarted is cleared and the connect
        // callbacks are removed before any result is checked. Each failure branch then calls
        // cancelUpgradeRequest.
        this.controller.connectStarted = false;
        this.controller.removeConnectCallbacks();
        if (serviceList == null || serviceList.size() == 0) {
            BleLog.log(this, "Error,failed to discover service..." + serviceList, 1);
            this.controller.cancelUpgradeRequest();
        } else if (notifyQueue == null || notifyQueue.isEmpty()) {
            BleLog.log(this, "Error,failed to discover notify characteristic..." + serviceList.toString(), 1);
            this.controller.cancelUpgradeRequest();
        } else {
            Iterator<GattCharacteristicInfo> it = notifyQueue.iterator();
            while (it.hasNext()) {
                BleLog.log(this, "source notify characteristic :" + it.next().toString(), 3);
            }
            // The protocol is chosen from the discovered services. UNKNOWN cancels the request
            // before any queue, count or connect state is stored.
            this.controller.protocolType = ProtocolRegistry.getInstance().findProtocol(serviceList);
            if (this.controller.protocolType == ProtocolType.UNKNOWN) {
                this.controller.cancelUpgradeRequest();
                return;
            }
            this.controller.pendingQueue = notifyQueue;
            // notifyCount records how many notify characteristics were found, taken from the queue
            // before the copy below.
            this.controller.notifyCount = notifyQueue.size();
            this.controller.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            BleLog.log(this, "current discovered service-" + serviceList.toString() + " ;protocol type-" + this.controller.protocolType, 3);
            // A separate copy, so changes made to controller.notifyQueue leave pendingQueue and
            // notifyCount as they were.
            this.controller.notifyQueue = new LinkedList<GattCharacteristicInfo>(this.controller.pendingQueue);
            // The flag is set before closing starts. If closeTargetNotify returns false, the flag
            // is cleared and the flow advances here instead of in onDescriptorWritten.
            this.controller.closingNotify = true;
            if (!this.controller.closeTargetNotify(this.controller.notifyQueue)) {
                this.controller.closingNotify = false;
                this.controller.dispatchFlow(this.controller.nextDirective());
            }
        }
    }

    @Override
    public void onDescriptorWritten(UUID serviceUuid, UUID characteristicUuid) {
        // While closingNotify is set, one descriptor write clears it and advances the flow
        // once. Any other descriptor write is reported and passed to onNotifyDone.
        if (this.controller.closingNotify) {
            String message = "close notify character(" + BleUtils.getShortUuid(characteristicUuid) + ") on device upgrade process.....";
            BleLog.log(this, message, 3);
            ActionReporter.getInstance().report(this.controller.sourceMac, BleActionEventType.Close_Character, true, message, null);
            this.controller.closingNotify = false;
            this.controller.dispatchFlow(this.controller.nextDirective());
        } else {
            // Unlike the close report above, this report goes to targetMac and carries the short
            // UUID in both its message and its last argument.
            ActionReporter.getInstance().report(this.controller.targetMac, BleActionEventType.Enable_Character, true, BleUtils.getShortUuid(characteristicUuid), BleUtils.getShortUuid(characteristicUuid));
            this.controller.onNotifyDone();
        }
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Notifications without a service or characteristic UUID are ignored, and so are services
        // other than the two checked below.
        if (serviceUuid == null || characteristicUuid == null) {
            return;
        }
        if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
            this.controller.callbackAdapter.handlePacket(characteristicUuid, data);
        } else if (serviceUuid.equals(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
            BleLog.log(this, "Receive Dfu command Data:" + BleUtils.bytesToHex(data), 1);
            // On the DFU service the first byte selects the branch. A first byte of 16 with a
            // second byte of 1 or 4 moves to nextDirective; 16 with 3 handles the validate step;
            // 17 handles file data. Any other value is only logged.
            if (data[0] == 16) {
                ActionReporter.getInstance().report(this.controller.sourceMac, BleActionEventType.Receive_Data, true, BleUtils.bytesToDashHex(data), BleUtils.getShortUuid(characteristicUuid));
                if (data[1] == 1) {
                    this.controller.dispatchFlow(this.controller.nextDirective());
                } else if (data[1] == 3) {
                    // pendingSend is set whatever the current step is. It only dispatches when
                    // the flow is already waiting on the validate command.
                    this.controller.pendingSend = true;
                    if (this.controller.operatingDirective == OperatingDirective.OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND) {
                        this.controller.dispatchFlow(this.controller.operatingDirective);
                    }
                } else if (data[1] == 4) {
                    this.controller.dispatchFlow(this.controller.nextDirective());
                }
            } else if (data[0] == 17) {
                // First byte 17 sets sendWaiting. Writing resumes only on the file-data step with
                // hexFrames left, so an empty list dispatches nothing.
                this.controller.sendWaiting = true;
                                if (this.controller.operatingDirective == OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE && this.controller.hexFrames.size() > 0) {
                    this.controller.dispatchFlow(this.controller.operatingDirective);
                }
            }
        }
    }

    @Override
    public void onCharacteristicWritten(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Each write first calls setWorking(false). Pedometer writes then send nextResponse() with
        // false as the second argument, and DFU writes pass the written bytes to onWriteResponse.
        this.controller.setWorking(false, "onWriteForCharacteristic fee7...");
        BleLog.log(this, "write success with status—" + this.controller.currentStepName(), 3);
        if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
            this.controller.sendResponse(this.controller.nextResponse(), false);
        } else if (serviceUuid.equals(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
            this.controller.onWriteResponse(data);
        }
    }

    /**
     * Reads are not used on the upgrade path, so this override ignores them.
     */
    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    @Override
    public void onConnectionLost(BluetoothGatt bluetoothGatt, int status, int newState) {
        // Stops a pending connect timeout so it cannot abort after the link has already changed
        // state. handler may be null.
        this.controller.connectStarted = false;
        if (this.controller.handler != null) {
            this.controller.handler.removeCallbacks(this.controller.connectTimeoutTask);
        }
        // The gatt given here replaces controller.gatt before handleDisconnect, which receives the
        // same object along with status and newState.
        this.controller.gatt = bluetoothGatt;
        this.controller.handleDisconnect(bluetoothGatt, status, newState);
    }

    @Override
    public void onDisconnected(BluetoothGatt bluetoothGatt, int status, int newState) {
        // Same handling as onConnectionLost: the connect timeout is stopped, the gatt is stored,
        // then handleDisconnect runs.
        this.controller.connectStarted = false;
        if (this.controller.handler != null) {
            this.controller.handler.removeCallbacks(this.controller.connectTimeoutTask);
        }
        this.controller.gatt = bluetoothGatt;
        this.controller.handleDisconnect(bluetoothGatt, status, newState);
    }

    @Override
    public void onServicesDiscoveryFailed() {
        this.controller.connectStarted = false;
        if (this.controller.handler != null) {
            this.controller.handler.removeCallbacks(this.controller.connectTimeoutTask);
        }
        // No gatt is available here, so handleDisconnect gets null with zero status and state, and
        // controller.gatt keeps its previous value.
        this.controller.handleDisconnect(null, 0, 0);
    }

    @Override
    public void onConnected(BluetoothGatt bluetoothGatt, int status, int newState) {
        this.controller.gatt = bluetoothGatt;
        // A connection that arrives while workType is FREE, the directive is OPERATING_FREE and
        // connectState is UNKNOWN is not used: the controller state is reset and the link is
        // closed.
        if (this.controller.workType == DeviceWorkType.FREE && this.controller.operatingDirective == OperatingDirective.OPERATING_FREE && this.controller.connectState == DeviceConnectState.UNKNOWN) {
            this.controller.resetState();
            this.controller.bleAdapter.disconnectGatt(this.controller.gatt, this.controller.targetMac);
        } else if (!this.controller.busy) {
            this.controller.busy = true;
            try {
                // delay service discovery on Samsung phones
                PhoneBrand brand = BleUtils.getPhoneBrand();
                if (PhoneBrand.SAMSUNG == brand) {
                    // Thread.sleep blocks the calling thread for 2000 ms. An exception from the
                    // sleep is printed and discovery still goes ahead.
                    Thread.sleep(2000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.controller.bleAdapter.discoverServices(bluetoothGatt, this.controller.targetMac);
        } else {
            ActionReporter.getInstance().report(this.controller.targetMac, BleActionEventType.Warning_Message, true, "no permission to sent discover service request repeatedly...", null);
        }
    }
}
