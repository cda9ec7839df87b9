/*
 * Receives GATT events for a firmware upgrade and drives the shared MomboPlusDfuManager state
 * machine from them. A connection leads to one service discovery, and the discovered notify
 * characteristics are queued and enabled. Descriptor and characteristic writes then advance the
 * flow through nextFlow and dispatchFlow. Notifications on the DFU service are read byte by byte:
 * byte 0 equal to 16 marks a DFU reply, byte 1 selects the step (2 parameters, 3 block result, 4
 * verify, 5 download complete, 6 start upgrading) and byte 2 holds the status, where 0 means
 * success. Failed replies set an error code through updateUpgradeStatus and call cancelUpgrade.
 */
package com.calrovia.ble.upgrade;

import android.bluetooth.BluetoothGatt;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.gatt.GattListener;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.d.scale.ProtocolRegistry;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * @function GATT operation result and callback monitoring
 */
class DfuGattCallback extends GattListener {
	/**
	 * Manager whose fields every handler here reads and writes; this callback keeps no state of
	 * its own.
	 */
	final MomboPlusDfuManager upgradeManager;

	DfuGattCallback(MomboPlusDfuManager manager) {
		upgradeManager = manager;
	}

	@Override
	public void onConnected(BluetoothGatt gatt, int status, int newState) {
		// The gatt is stored first so that the disconnect below and all later manager calls have a
		// handle.
		upgradeManager.gatt = gatt;
		// A connection that arrives while the manager is idle, with no flow and an unknown connect
		// state, belongs to no upgrade, so pending callbacks are dropped and the link is closed.
		if (upgradeManager.workingState == DeviceWorkType.FREE && upgradeManager.currentFlow == OperatingDirective.OPERATING_FREE && upgradeManager.connectState == DeviceConnectState.UNKNOWN) {
			upgradeManager.removePendingCallbacks();
			upgradeManager.bleManager.disconnect(upgradeManager.gatt, upgradeManager.deviceMac);
			return;
		}

		// sessionRunning stops a second discovery request when the connected callback fires again
		// in the same session; repeats are only reported as a warning.
		if (!upgradeManager.sessionRunning) {
			upgradeManager.sessionRunning = true;
			upgradeManager.bleManager.discoverServices(gatt, upgradeManager.deviceMac);
		}
		else {
			ActionReporter.getInstance().report(upgradeManager.deviceMac, BleActionEventType.Warning_Message, true, "no permission to sent discover service request repeatedly...", null);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServicesDiscovered(List serviceList, Queue notifyQueue, Queue readQueue) {
		// Discovery has ended, so the connect timeout is disarmed and queued delayed tasks are
		// removed before any outcome is chosen.
		upgradeManager.timeoutPending = false;
		upgradeManager.removePendingCallbacks();
		// With no services, or with no notify characteristics below, the upgrade cannot go on and
		// is cancelled.
		if (serviceList == null || serviceList.size() == 0) {
			BleLog.log(this, "Error,failed to discover service..." + serviceList, 1);
			upgradeManager.cancelUpgrade();
			return;
		}
		if (notifyQueue == null || notifyQueue.isEmpty()) {
			BleLog.log(this, "Error,failed to discover notify characteristic..." + serviceList.toString(), 1);
			upgradeManager.cancelUpgrade();
			return;
		}

		// A notify characteristic whose service short UUID is A700 becomes upgradeOperation and
		// sets serviceReady; if several match, the last one wins.
		for (GattCharacteristicInfo currentCharacter : (Queue<GattCharacteristicInfo>) notifyQueue) {

			BleLog.log(this, "source notify characteristic :" + currentCharacter.toString(), 3);
			if (BleUtils.toShortUuid(currentCharacter.getServiceUuid()).equalsIgnoreCase("A700")) {
				upgradeManager.upgradeOperation = currentCharacter;
				upgradeManager.serviceReady = true;
			}

		}
		upgradeManager.bleManager.onServicesReady(upgradeManager.gatt);
		// The protocol is chosen from the full service list, and an unknown protocol cancels the
		// upgrade.
		upgradeManager.protocolType = ProtocolRegistry.getInstance().findProtocol(serviceList);
		if (upgradeManager.protocolType == ProtocolType.UNKNOWN) {
			upgradeManager.cancelUpgrade();
			return;
		}
		upgradeManager.setNotifyQueue = notifyQueue;
		// When the A700 service was found, only the APOLLO_UPGRADE characteristics are kept for
		// enabling.
		if (upgradeManager.serviceReady) {// Filter
			upgradeManager.setNotifyQueue = BleUtils.filterQueue(notifyQueue, ProtocolType.APOLLO_UPGRADE);
		}
		// notifyStep takes the size of the unfiltered queue, so it can be larger than the number
		// of characteristics actually enabled.
		upgradeManager.notifyStep = notifyQueue.size();
		BleLog.log(this, "current discovered service-" + serviceList.toString() + " ;protocol type-" + upgradeManager.protocolType, 3);
		// A copy is consumed so that setNotifyQueue stays intact. enablingNotify marks that the
		// next descriptor write ends the enabling step. When closeNotify returns false, the flag
		// is cleared and the next flow is dispatched at once.
		upgradeManager.pendingQueue = new LinkedList(upgradeManager.setNotifyQueue);
		upgradeManager.enablingNotify = true;
		if (!upgradeManager.closeNotify(upgradeManager.pendingQueue)) {
			upgradeManager.enablingNotify = false;
			upgradeManager.dispatchFlow(upgradeManager.nextFlow());
		}

	}

	@Override
	public void onDescriptorWritten(UUID serviceUUID, UUID uuid) {

		// The first descriptor write after enabling began moves on to the next flow. Later writes
		// outside the upgrade protocol are reported. During the upgrade-mode write they switch
		// protocolType to APOLLO_UPGRADE and advance; otherwise onNotifyDone runs.
		if (upgradeManager.enablingNotify) {
			upgradeManager.enablingNotify = false;
			upgradeManager.dispatchFlow(upgradeManager.nextFlow());
		}
		else if (upgradeManager.protocolType != ProtocolType.APOLLO_UPGRADE) {
			ActionReporter.getInstance().report(upgradeManager.deviceMac, BleActionEventType.Enable_Character, true, BleUtils.toShortUuid(uuid), BleUtils.toShortUuid(uuid));
			if (upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
				upgradeManager.protocolType = ProtocolType.APOLLO_UPGRADE;
				upgradeManager.dispatchFlow(upgradeManager.nextFlow());
			}
			else {
				upgradeManager.onNotifyDone();
			}
		}

	}

	@Override
	public void onCharacteristicWritten(UUID serviceUuid, UUID messageUUID, byte[] bytes) {
		BleLog.log(this, "write success with status—" + upgradeManager.currentFlowName(), 3);
		// Each completed write clears the working flag before the result is routed by service.
		upgradeManager.setWorking(false, "onWriteForCharacteristic...");

		// A write on the A5 service marks the link as connected. After the auth response,
		// currentFlow steps forward, and if that reaches the upgrade-mode write while the A700
		// characteristic is known, the write is dispatched now.
		if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
			upgradeManager.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			upgradeManager.waitingNotify = true;
			if (upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
				upgradeManager.currentFlow = upgradeManager.nextFlow();
			}
			if (upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE && upgradeManager.upgradeOperation != null && upgradeManager.waitingNotify) {
				upgradeManager.dispatchFlow(upgradeManager.currentFlow);
			}
		}
		else if (serviceUuid.equals(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
			// Write completions on the DFU service pass the written bytes to onWriteResponse.
			upgradeManager.onWriteResponse(bytes);
		}

	}

	@Override
	public void onCharacteristicRead(UUID serviceUUID, UUID messsageUUID, byte[] data) {

	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte data[]) {

		// Notifications with a null service or characteristic UUID are ignored.
		if (serviceUuid == null || characteristicUuid == null) {
			return;
		}
		if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
			// Data on the A5 service goes to gattCallbackHolder, tagged AA01.
			upgradeManager.gattCallbackHolder.handleData(characteristicUuid, data, "AA01");
		}
		else if (serviceUuid.equals(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
			String logString = BleUtils.toHexString(data);
			BleLog.log(this, logString, 2);
			// Step-3 replies must hold at least 7 bytes after stripping, since bytes 3 to 6 carry
			// the offset.
			byte[] pureData = upgradeManager.stripHeader(data);
			// Block results (step 3) are frequent, so they are only logged, not reported.
			if (pureData[1] != 3) {
				ActionReporter.getInstance().report(upgradeManager.deviceMac, BleActionEventType.Receive_Data, true, logString, null);
			}

			if (pureData[0] == 16) {
				// Step 2 with status 0 carries the device's upgrade parameters. The frame maximum
				// is capped by packetsPerConfirm: for example, a device limit of 20 with
				// packetsPerConfirm 16 gives 16. The packet queue is then built from start,
				// offset, length and that cap.
				if (pureData[1] == 2) {
					if (pureData[2] == 0) {
						BleLog.log(this, "Done of send upgrade nofity,can upgrade............", 1);
						upgradeManager.sending = true;
						upgradeManager.upgradeInfo = upgradeManager.parseUpgradeInfo(pureData);
						upgradeManager.upgradeInfo.deviceFrameMax = Math.min(upgradeManager.upgradeInfo.deviceFrameMax, upgradeManager.packetsPerConfirm);
						BleLog.log(this, "deviceUpgradInfo:" + upgradeManager.upgradeInfo, 1);
						upgradeManager.hexProcessor = upgradeManager.dfuUpgradeFile.createPackets(upgradeManager.upgradeInfo.fileStart, upgradeManager.upgradeInfo.fileOffset, upgradeManager.upgradeInfo.fileLength, upgradeManager.upgradeInfo.deviceFrameMax);
						// packetsPerConfirm takes the capped value, so across step-2 replies it
						// can only stay the same or shrink.
						upgradeManager.packetsPerConfirm = upgradeManager.upgradeInfo.deviceFrameMax;
						// A missing or empty packet queue means there is nothing to send, so the
						// flow skips ahead.
						if (upgradeManager.hexProcessor == null || upgradeManager.hexProcessor.isQueueEmpty()) {
							upgradeManager.dispatchFlow(upgradeManager.nextFlow());
							return;
						}
						// Packets are sent only if the flow is already at the file-data step.
						if (upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE) {
							upgradeManager.dispatchFlow(upgradeManager.currentFlow);
						}
					}
					else {

						// Nonzero statuses map to error codes: 1 to 11, 2 to 12, 3 to 13, and
						// anything else to -1; the upgrade is then cancelled.
						switch (pureData[2]) {
							case 0x01:
								upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 11);
								break;
							case 0x02:
								upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 12);
								break;
							case 0x03:
								upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 13);
								break;
							default:
								upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, -1);
								break;
						}
						upgradeManager.cancelUpgrade();
					}

				}
				else if (pureData[1] == 3) {
					// Bytes 3 to 6 hold the device's next file offset, decoded by BleUtils.toInt.
					// It is stored before the status is checked, so both success and resend
					// rebuild packets from it.
					byte broken[] = new byte[4];
					System.arraycopy(pureData, 3, broken, 0, 4);
					int fileOffset = BleUtils.toInt(broken);
					upgradeManager.upgradeInfo.fileOffset = fileOffset;
					if (pureData[2] == 0) {
						// On success the retry count and packet counter are reset and the queue is
						// rebuilt from the new offset. If more packets remain, the data step
						// continues; if none remain, the flow moves on. A waiting verify step is
						// sent again.
						upgradeManager.attemptCount = 0;
						BleLog.log(this, "success to download file data,next file block...", 1);
						upgradeManager.responseReceived = true;
						upgradeManager.packetCounter = 0;
						upgradeManager.hexProcessor = upgradeManager.dfuUpgradeFile.createPackets(upgradeManager.upgradeInfo.fileStart, upgradeManager.upgradeInfo.fileOffset, upgradeManager.upgradeInfo.fileLength, upgradeManager.upgradeInfo.deviceFrameMax);
						if (upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE) {
							if (upgradeManager.hexProcessor != null && !upgradeManager.hexProcessor.isQueueEmpty()) {
								upgradeManager.dispatchFlow(upgradeManager.currentFlow);
							}
							else {
								upgradeManager.dispatchFlow(upgradeManager.nextFlow());
							}
						}
						else if (upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_START_VERIFY_FOR_APOLLO) {
							upgradeManager.dispatchFlow(upgradeManager.currentFlow);
						}
					}
					else if (pureData[2] == 1) {
						// attemptCount counts consecutive resend requests. With maxRetries 3, the
						// fourth request reports failure 10 and stops resending.
						if (upgradeManager.attemptCount == upgradeManager.maxRetries) {
							System.err.println("failed to download file data, cancel resend file data..............");
							upgradeManager.attemptCount = 0;
							upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 10);
							upgradeManager.cancelUpgrade();
							return;
						}
						else {
							upgradeManager.attemptCount++;
						}
						upgradeManager.responseReceived = false;
						BleLog.log(this, "failed to download file data,request resend file data...", 1);
						BleLog.log(this, "currentWorkingflow..." + upgradeManager.currentFlow, 1);
						upgradeManager.packetCounter = 0;
						System.err.println("error unhandle for resend file data..............");
						upgradeManager.hexProcessor = upgradeManager.dfuUpgradeFile.createPackets(upgradeManager.upgradeInfo.fileStart, upgradeManager.upgradeInfo.fileOffset, upgradeManager.upgradeInfo.fileLength, upgradeManager.upgradeInfo.deviceFrameMax);
						// A resend request during the confirm step moves the flow back to file
						// data.
						if (upgradeManager.awaitingConfirm && upgradeManager.currentFlow == OperatingDirective.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO) {
							upgradeManager.currentFlow = OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
						}
						// If there is nothing left to resend, the upgrade is cancelled with code
						// -1.
						if (upgradeManager.hexProcessor == null || upgradeManager.hexProcessor.isFinished() || upgradeManager.hexProcessor.isQueueEmpty()) {
							upgradeManager.cancelUpgrade();
							upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, -1);
							return;
						}
						if (upgradeManager.currentFlow != OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE) {
							upgradeManager.currentFlow = OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
						}
						upgradeManager.dispatchFlow(upgradeManager.currentFlow);
					}
					else {
						// Status 2 maps to code 14 and any other status to -1.
						switch (pureData[2]) {
							case 0x02:
								upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 14);
								break;
							default:
								upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, -1);
								break;
						}
						BleLog.log(this, "Error,Failed to send file data,request disconnect...", 1);
						upgradeManager.cancelUpgrade();
					}

				}
				else if (pureData[1] == 4) {
					// When the verify passes, the download-complete notice is sent if the flow is
					// waiting for it, and the status listener gets 100 of 100.
					if (pureData[2] == 0) {
						upgradeManager.responseReceived = true;
						BleLog.log(this, "Done!,success to check verify.....", 1);
						if (upgradeManager.currentFlow == OperatingDirective.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE) {
							upgradeManager.dispatchFlow(upgradeManager.currentFlow);
						}
						if (upgradeManager.statusListener != null) {
							upgradeManager.statusListener.onUpgradeProgress(upgradeManager.deviceMac, upgradeManager.progressPercent, 100, 100);
						}
					}
					else {
						// A failed verify ends the upgrade with code 9.
						upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 9);
						BleLog.log(this, "Error!,failed to check verify.....", 1);
						upgradeManager.cancelUpgrade();
					}
				}
				else if (pureData[1] == 5) {
					// Step 5 sends the start-upgrading command when the flow is at that step; its
					// status byte is not checked.
					upgradeManager.responseReceived = true;
					BleLog.log(this, "success to download file complete.....", 1);
					if (upgradeManager.currentFlow == OperatingDirective.WRITE_SEND_NOFITY_FOR_START_UPGRADING) {
						upgradeManager.dispatchFlow(upgradeManager.currentFlow);
					}

				}
				else if (pureData[1] == 6) {
					upgradeManager.responseReceived = true;
					// Success here only advances currentFlow without dispatchFlow, so no further
					// command is sent from this reply.
					switch (pureData[2]) {
						case 0x00:
							BleLog.log(this, "success to start upgrading.....", 1);
							upgradeManager.currentFlow = upgradeManager.nextFlow();
							break;
						// Status 1 maps to code 11 and any other nonzero status to -1; both cancel
						// the upgrade.
						case 0x01:
							upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 11);
							BleLog.log(this, "Error!,failed to start upgrading.....", 1);
							upgradeManager.cancelUpgrade();
							break;
						default:
							upgradeManager.updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, -1);
							BleLog.log(this, "Error!,failed to start upgrading.....", 1);
							upgradeManager.cancelUpgrade();
							break;
					}

				}
			}
		}
	}

	@Override
	public void onConnectionLost(BluetoothGatt gatt, int status, int newState) {
		// A lost connection disarms the connect timeout and any queued reconnect before
		// handleDisconnect decides what follows.
		upgradeManager.timeoutPending = false;
		if (upgradeManager.handler != null) {
			upgradeManager.handler.removeCallbacks(upgradeManager.reconnectTask);
		}
		upgradeManager.gatt = gatt;
		upgradeManager.handleDisconnect(gatt);

	}

	@Override
	public void onDisconnected(BluetoothGatt gatt, int status, int newState) {
		// Handled the same way as onConnectionLost.
		upgradeManager.timeoutPending = false;
		if (upgradeManager.handler != null) {
			upgradeManager.handler.removeCallbacks(upgradeManager.reconnectTask);
		}
		upgradeManager.gatt = gatt;
		upgradeManager.handleDisconnect(gatt);

	}

	@Override
	public void onServicesDiscoveryFailed() {
		upgradeManager.timeoutPending = false;
		if (upgradeManager.handler != null) {
			upgradeManager.handler.removeCallbacks(upgradeManager.reconnectTask);
		}
		// Unlike the two disconnect paths, handleDisconnect gets null here and the stored gatt is
		// left as it was.
		upgradeManager.handleDisconnect(null);

	}
}
