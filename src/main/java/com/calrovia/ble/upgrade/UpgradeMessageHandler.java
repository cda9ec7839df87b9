/*
 * Runs upgrade steps on the handler's looper, choosing the step by msg.arg1 rather than msg.what.
 * Step 1 takes the next directive off flowQueue, then either connects to the BluetoothDevice in
 * msg.obj under a 120 s connect timeout or dispatches the directive directly. Steps 2 and 3 stop
 * scanning and restart the upgrade by MAC, with the default or the alternate packet queue. Step 4
 * writes the next packet without response, step 5 starts an upgrade scan under a 120 s timeout,
 * and step 6 passes a scan result on.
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
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.scan.BleScanner;

import java.util.HashMap;
import java.util.Queue;

class UpgradeMessageHandler extends Handler {
	final MomboPlusDfuManager upgradeManager;

	public UpgradeMessageHandler(MomboPlusDfuManager manager, Looper looper) {
		super(looper);
		upgradeManager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
			case 1:// Connect device
				if (null != msg.obj && msg.obj instanceof BluetoothDevice) {
					// flowQueue.remove throws NoSuchElementException when the queue is empty, so a
					// directive must be queued before this message arrives.
					upgradeManager.currentDirective = (ProtocolMessage) upgradeManager.flowQueue.remove();
					upgradeManager.currentFlow = upgradeManager.currentDirective.getOperatingDirective();
					// timeoutPending is set before the timeout task is posted, so the task acts
					// only if discovery or a disconnect has not cleared it first.
					upgradeManager.timeoutPending = true;
					upgradeManager.handler.postDelayed(upgradeManager.timeoutTask, 120 * 1000);
					// The characteristic map and serviceReady are reset for the new connection.
					upgradeManager.characteristicServiceMap = new HashMap();
					upgradeManager.serviceReady = false;
					BluetoothDevice currentDevice = (BluetoothDevice) msg.obj;
					upgradeManager.bleManager.connect(currentDevice, upgradeManager.gattConnection.getGattCallback());
				}
				else {
					BleScanner.getInstance().stopScan();
					upgradeManager.currentDirective = (ProtocolMessage) upgradeManager.flowQueue.remove();
					upgradeManager.currentFlow = upgradeManager.currentDirective.getOperatingDirective();
					upgradeManager.dispatchFlow(upgradeManager.currentFlow);
				}
				break;

			case 2:
				BleScanner.getInstance().stopScan();
				String deviceMac = (String) msg.obj;
				Queue packets = PacketQueueFactory.createDefaultQueue();
				upgradeManager.startUpgradeInternal(upgradeManager.deviceInfo, deviceMac, packets);
				break;

			case 3:
				BleScanner.getInstance().stopScan();
				String deviceAddress = (String) msg.obj;
				Queue auxPackets = PacketQueueFactory.createAlternateQueue();
				upgradeManager.startUpgradeInternal(upgradeManager.deviceInfo, deviceAddress, auxPackets);
				break;

			case 4:
				// A packet is written only under APOLLO_UPGRADE, and hexProcessor must be non-null
				// at that point.
				if (upgradeManager.protocolType == ProtocolType.APOLLO_UPGRADE) {
					upgradeManager.writeCommand(upgradeManager.hexProcessor.nextPacket(), BleUuids.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}
				break;
			case 5:
				// scanSeen is cleared so the delayed task can act, and scanTimeoutTask is posted to
				// run after 120 s.
				upgradeManager.scanSeen = false;
				upgradeManager.handler.postDelayed(upgradeManager.scanTimeoutTask, 120 * 1000);
				BleScanner.getInstance().stopScan();
				BleScanner.getInstance().startScan(ScanMode.SCAN_FOR_UPGRADE, upgradeManager.connectionCallback);
				break;
			case 6:

				// Case 6 falls through to default, which only breaks.
				if (null != msg.obj && msg.obj instanceof BleScanResults) {

					BleScanResults result = (BleScanResults) msg.obj;
					upgradeManager.onScanResult(result);
				}
			default:
				break;
		}
	}
}
