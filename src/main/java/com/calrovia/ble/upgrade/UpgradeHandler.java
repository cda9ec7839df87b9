/*
 * Runs the upgrade steps on the Looper it is given, and chooses the action by msg.arg1, not
 * msg.what. Codes 1 to 3 start or restart a session: connect to a scanned device, dispatch the
 * next queued directive, or call startSync with a fresh packet queue. Code 4 writes one firmware
 * frame, 5 starts a timed scan and 6 passes a scan result to onScanResult. Any other code is
 * ignored.
 */
package com.calrovia.ble.upgrade;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.scan.BleScanner;

import java.util.HashMap;

class UpgradeHandler extends Handler {
    final PedometerUpgradeHandler controller;

    public UpgradeHandler(PedometerUpgradeHandler handler, Looper looper) {
        super(looper);
        this.controller = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1:
                // A BluetoothDevice takes the next queued message, arms a 120000 ms (2 minute)
                // connect timeout, then connects. Queue.remove throws if directiveQueue is empty.
                if (msg.obj != null && (msg.obj instanceof BluetoothDevice)) {
                    // The directive taken from the queue becomes operatingDirective before
                    // connecting, so onConnected sees the step this connection serves.
                    this.controller.currentMessage = this.controller.directiveQueue.remove();
                    this.controller.operatingDirective = this.controller.currentMessage.getOperatingDirective();
                    // The connect timeout is posted and connectStarted is set before
                    // connectDevice. ConnectTimeoutTask therefore finds the flag set unless a
                    // discovery or disconnect callback clears it first.
                    this.controller.handler.postDelayed(this.controller.connectTimeoutTask, 120000L);
                    this.controller.connectStarted = true;
                    this.controller.characteristicServiceMap = new HashMap<>();
                    this.controller.notifyClosed = false;
                    this.controller.bleAdapter.connectDevice((BluetoothDevice) msg.obj, this.controller.gattClient.getGattCallback());
                    return;
                }
                // Cases 1 to 3 all start with a new characteristicServiceMap and notifyClosed set to
                // false.
                this.controller.characteristicServiceMap = new HashMap<>();
                this.controller.notifyClosed = false;
                // Without a BluetoothDevice the message continues on the current connection. An
                // empty or null queue cancels the request; otherwise the next directive is
                // dispatched directly.
                if (this.controller.directiveQueue == null || this.controller.directiveQueue.size() <= 0) {
                    this.controller.cancelUpgradeRequest();
                    return;
                }
                this.controller.currentMessage = this.controller.directiveQueue.remove();
                this.controller.operatingDirective = this.controller.currentMessage.getOperatingDirective();
                this.controller.dispatchFlow(this.controller.operatingDirective);
                return;
            case 2:
                // Case 2 expects the MAC string in obj and restarts the sync with a new queue from
                // createPedometerQueue.
                String mac = (String) msg.obj;
                this.controller.characteristicServiceMap = new HashMap<>();
                this.controller.notifyClosed = false;
                String message = "connect again with upgrade mode mac=" + mac;
                BleLog.log(this, message, 3);
                ActionReporter.getInstance().report(this.controller.sourceMac, BleActionEventType.Connect_Device, true, message, null);
                this.controller.startSync(mac, PacketQueueFactory.createPedometerQueue());
                return;
            case 3:
                this.controller.characteristicServiceMap = new HashMap<>();
                this.controller.notifyClosed = false;
                // Case 3 stops any running scan, then starts the sync for the address in obj with
                // the default packet queue.
                BleScanner.getInstance().stopScan();
                String addr = (String) msg.obj;
                this.controller.startSync(addr, PacketQueueFactory.createDefaultQueue());
                return;
            case 4:
                // Sends the first pending packet. The characteristic depends on the protocol.
                // Other protocol types send nothing and leave hexFrames untouched, and remove(0)
                // throws if the list is empty.
                if (this.controller.protocolType == ProtocolType.UPGRADE) {
                    // Each case-4 message sends exactly one frame and shortens hexFrames by one,
                    // and both writes use WRITE_TYPE_NO_RESPONSE.
                    this.controller.writeCommand(this.controller.hexFrames.remove(0), BleUuids.DEVICE_DFU_PACKET_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    return;
                } else if (this.controller.protocolType == ProtocolType.APOLLO_UPGRADE) {
                    this.controller.writeCommand(this.controller.hexFrames.remove(0), BleUuids.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    return;
                } else {
                    return;
                }
            case 5:
                // deviceFound is reset before the timeout is posted, so ScanTimeoutTask can act
                // on this scan. Any earlier scan is stopped first.
                this.controller.deviceFound = false;
                this.controller.handler.postDelayed(this.controller.scanTimeoutTask, 120000L);
                BleScanner.getInstance().stopScan();
                BleScanner.getInstance().startScan(ScanMode.SCAN_FOR_UPGRADE, this.controller.scanCallback);
                return;
            case 6:
                // Only BleScanResults objects are passed on; a missing obj or any other type is
                // dropped.
                if (msg.obj != null && (msg.obj instanceof BleScanResults)) {
                    BleScanResults result = (BleScanResults) msg.obj;
                    this.controller.onScanResult(result);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
