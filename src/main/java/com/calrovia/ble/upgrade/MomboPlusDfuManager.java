/*
 * Drives a firmware upgrade of one BLE device over GATT as a state machine fed by a queue. A start
 * method fills flowQueue with ProtocolMessage directives and sets currentFlow. dispatchFlow
 * performs the action for one directive, and the GATT callbacks come back through onWriteResponse,
 * onNotifyDone and handleDisconnect, which take the next directive with nextFlow and dispatch it.
 * Notification setup walks setNotifyQueue the same way, through enableNotify and onNotifyDone,
 * before the flow moves on. Connect timeouts, reconnects and some steps run on a private
 * HandlerThread, and failures such as rejected writes and abnormal disconnects end in
 * cancelUpgrade, which puts the manager back to FREE.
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
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.gatt.BluetoothObject;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.gatt.GattClient;
import com.calrovia.ble.gatt.GattListener;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.DeviceDataPackage;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.gatt.packet.GattCallbackAdapter;
import com.calrovia.ble.gatt.packet.PacketDataListener;
import com.calrovia.ble.scan.BleScanner;
import com.calrovia.ble.scan.ScanCallback;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * Holds one upgrade session at a time: each start method refuses to run unless workingState is
 * FREE, and cancelUpgrade (through resetState) puts it back to FREE.
 */
@SuppressLint("InlinedApi")
public class MomboPlusDfuManager {
	private static final String                   TAG                                               = MomboPlusDfuManager.class.getSimpleName();
	GattClient                                    gattConnection;
	BluetoothGatt                                 gatt;
	boolean                                       connecting;
	boolean                                       successFlag;
	boolean                                       pendingFlag;
	boolean                                       sending;
	boolean                                       timeoutPending;
	boolean                                       notifyDone;
	boolean                                       indicateReady;
	boolean                                       waitingNotify;
	/**
	 * nextNotifyCharacteristic treats an already empty notify queue as finished only when this is
	 * 1.
	 */
	int                                           notifyStep;
	public static final String                    MOMBO_PLUS_COMMAND_VERSION                  = "AA01";
	public static final String                    DEFAULT_PUSH_PACKET_SERILNUMBER             = "8000";                                   // 数据发送包序列号
	private File upgradeFile;
	DeviceWorkType                                workingState;
	/**
	 * handleDisconnect compares this against 10 to choose between a delayed reconnect and a
	 * failure; cancelUpgrade and startUpgradeFromFile reset it to zero.
	 */
	int                                           retryCount;
	int                                           maxRetries = 3;
	int                                           attemptCount = 0;
	BluetoothDevice                               bluetoothDevice;
	String                                        deviceMac;
	String                                        deviceKey;
	BleAdapter                                    bleManager;
	DeviceConnectState                            connectState;
	DeviceDataPackage                             loginInfo;
	boolean                                       sessionRunning;
	LsDeviceInfo                                  deviceInfo;
	OperatingDirective                            currentFlow;
	Handler                                       handler;
	UpgradeCallback                               statusListener;
	ProtocolType                                  protocolType;
	private GattCharacteristicInfo currentNotifyOp;
	private UUID                                currentNotifyUuid;
	/**
	 * Ordered ProtocolMessage directives from the caller of a start method, consumed by
	 * startUpgradeInternal, startUpgradeWithDevice and nextFlow.
	 */
	Queue                                         flowQueue;
	/**
	 * GattCharacteristicInfo entries to enable one by one: dispatchFlow takes the first and
	 * onNotifyDone walks the rest. If it is null, the indicate step does nothing.
	 */
	Queue                                         setNotifyQueue;
	Queue                                         pendingQueue;
	ProtocolMessage currentDirective;
	private boolean                             workingFlag;
	int progressPercent;
	private DeviceUpgradeStatus upgradeStatus;                               // 升级状态
	/**
	 * Maps each enabled a501 or a503 characteristic UUID to its service UUID. It is recreated on
	 * every connect and set to null by cancelUpgrade.
	 */
	Map characteristicServiceMap;
	GattCallbackAdapter                           gattCallbackHolder;
	boolean                                       serviceReady;
	boolean                                       scanSeen;
	boolean                                       enablingNotify;
	/**
	 * Characteristic enabled, with A701 allowed, when the upgrade-mode directive runs;
	 * startUpgradeFromFile sets it to null.
	 */
	GattCharacteristicInfo                        upgradeOperation;
	/**
	 * Start, offset and length values that the progress ratio and the confirm chunk read;
	 * parseUpgradeInfo decodes such values from a device reply.
	 */
	UpgradeInfo                                   upgradeInfo;

	// Splits a packet into 20-byte frames: [2, sequence, (total length on first frame), payload...]
	public static List splitPackets(byte[] packet) {
		// The first frame carries 17 payload bytes and each later one 18, and every frame is 20
		// bytes with unused tail bytes left zero. A 40-byte packet gives frames with sequence
		// bytes 1, 2 and 3 carrying 17, 18 and 5 payload bytes. Only the low byte of the length is
		// stored, and an empty packet yields an empty list.
		List chunks = new ArrayList();
		int total = packet.length;
		int offset = 0;
		int seq = 0;
		while (total > offset) {
			byte[] chunk = new byte[20];
			seq++;
			chunk[0] = 2;
			chunk[1] = (byte)(seq & 255);
			int headerLen = 1;
			if (offset == 0) {
				chunk[2] = (byte)(total & 255);
				headerLen = 2;
			}
			// headerLen ends as 3 on the first frame (marker, sequence, length) and as 2 on later
			// frames (marker, sequence), which is where the payload starts.
			headerLen++;
			int copyLen = Math.min(chunk.length - headerLen, total - offset);
			System.arraycopy(packet, offset, chunk, headerLen, copyLen);
			offset += copyLen;
			chunks.add(chunk);
		}
		return chunks;
	}

	/**
	 * Thread whose looper runs handler; the constructor starts it and release quits it.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Keeps byte 0 and drops bytes 1 and 2, so a 20-byte frame becomes 18 bytes. The input needs
	 * at least three bytes; shorter arrays throw.
	 */
	public byte[] stripHeader(byte[] _data) {
		byte[] result = new byte[_data.length - 2];
		result[0] = _data[0];
		System.arraycopy(_data, 3, result, 1, result.length - 1);

		return result;
	}


	/**
	 * Firmware image built in startUpgradeFromFile; it supplies the prefix frames, the confirm
	 * chunk and the progress ratio.
	 */
	FirmwareData  dfuUpgradeFile;

	/**
	 * Leaves the manager FREE with no flow and starts a dedicated HandlerThread. handler, and with
	 * it every delayed task and arg1 message, runs on that thread until release quits it.
	 */
	public MomboPlusDfuManager(Context context, UpgradeCallback statusListener) {
		setWorking(false, "new instance");
		this.statusListener = statusListener;
		this.bleManager = BleAdapter.getInstance();
		this.workingState = DeviceWorkType.FREE;
		this.currentFlow = OperatingDirective.OPERATING_FREE;
		this.flowQueue = null;
		this.currentDirective = null;
		 mHandlerThread = new HandlerThread("DfuHandlerForMomboPlus");
		mHandlerThread.start();
		this.handler = new UpgradeMessageHandler(this, mHandlerThread.getLooper());

	}
	ScanCallback connectionCallback = new ScanResultCallback(this);
	/**
	 * gattListener is handed to each new GattCallbackAdapter, and gattWrapperCallback to each new
	 * GattClient made by connectGatt.
	 */
	private PacketDataListener gattListener = new AuthCallback(this);
	private GattListener gattWrapperCallback = new DfuGattCallback(this);

	/**
	 * Chooses the outcome of a dropped link from workingState and currentFlow, checked in this
	 * order: a drop while connecting or enabling indications is retried, a drop in the waiting
	 * flow counts as success, a drop while FREE is an app cancel, and anything else is a failure.
	 */
	void handleDisconnect(BluetoothGatt bluetoothGatt) {
		sessionRunning = false;
		ActionReporter.getInstance().report(deviceMac, BleActionEventType.Abnormal_Disconnect, true, currentFlowName(), null);
		BleLog.clear();
		BleLog.log(this, "handleDisconnectState--currentWorkingStatus:" + workingState + " ;count=" + retryCount + "  gattObj:" + gattConnection
				+ " currentWorkingflow:" + currentFlow, 3);
		if (DeviceWorkType.SYNC_DATA == workingState && (currentFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || currentFlow == OperatingDirective.OPERATING_CONNECT_DEVICE)) {

			// Below 10 retries it tears the link down and posts reconnectTask after 5000 ms; the
			// counter itself is not changed here. Otherwise the upgrade fails with code -1 and is
			// cancelled.
			if (retryCount < 10) {
				bleManager.disconnectGatt(gattConnection.getGatt(), deviceMac);
				bleManager.closeGatt(gatt, deviceMac);
				handler.postDelayed(reconnectTask, 5 * 1000);
			} else {
				updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, -1);
				BleLog.log(this, "Warning,failed to reconnect device with mac=" + deviceMac + " ;count=" + retryCount, 3);
				cancelUpgrade();
				bleManager.closeGatt(gatt, deviceMac);
				release();
			}
		} else if (currentFlow == OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
			// A drop in OPERATING_WAITING_TO_RECEIVE_DATA is reported as UPGRADE_SUCCESS with code
			// 0 rather than as a failure.
			updateUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS, 0);
			cancelUpgrade();
			bleManager.closeGatt(gatt, deviceMac);
			release();
		} else if (workingState == DeviceWorkType.FREE && currentFlow == OperatingDirective.OPERATING_FREE) {
			BleLog.log(this, "Warning!cancel connection by app..." + currentFlowName(), 2);
			if (connectState != DeviceConnectState.DISCONNECTED) {
				setConnectState(DeviceConnectState.DISCONNECTED);
			}
			bleManager.closeGatt(gatt, deviceMac);
			release();
		} else {
			BleLog.clear();
			if (BleAdapter.getInstance().isEnabled()) {
				// Error code 24 is reported when the Bluetooth adapter is still enabled, and 23
				// when it is off.
				updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 24);
			} else {
				updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 23);
			}
			BleLog.log(this, "Error!Abnormal disconnect..." + currentFlowName(), 2);
			cancelUpgrade();
			bleManager.closeGatt(gatt, deviceMac);
			if (connectState != DeviceConnectState.DISCONNECTED) {
				setConnectState(DeviceConnectState.DISCONNECTED);
			}
			release();
		}

	}

	/**
	 * Dispatches on the characteristic's short UUID. a501 gets an indication, a503 a notification
	 * and A701 an indication only when enableA701 is true; anything else is skipped by calling
	 * onNotifyDone, which moves on to the next queued characteristic. A missing service or
	 * characteristic UUID cancels the upgrade, while an empty short key only logs and leaves the
	 * chain where it is.
	 */
	private void enableNotify(GattCharacteristicInfo notifyOp, boolean enableA701) {
		UUID serviceUuid = notifyOp.getServiceUuid();
		if (serviceUuid != null) {
			UUID characterUuid = notifyOp.getCharacteristicUuid();
			if (characterUuid != null) {
				String shortKey = BleUtils.getShortUuid(characterUuid);
				if (shortKey != null && shortKey.length() > 0) {

					// With enableA701 false, A701 is skipped like any unknown characteristic.
					if (shortKey.equalsIgnoreCase("A701")) {
						if (enableA701) {
							BleLog.log(this, "enable service's characteristic-" + BleUtils.getShortUuid(characterUuid) + "; for enter upgrade model....", 2);
							gattConnection.setCharacteristicNotify(serviceUuid, characterUuid, true);
							gattConnection.enableIndication(serviceUuid, characterUuid, BleUuids.DESCRIPTOR_UUID);
						} else {
							BleLog.log(this, "no enable this characteristic-" + shortKey + ";next....", 3);
							onNotifyDone();
						}

					} else if (shortKey.equalsIgnoreCase("a501")) {
						BleLog.log(this, "enable service's characteristic-" + BleUtils.getShortUuid(characterUuid), 2);
						// The map must exist here; dispatchFlow creates it for
						// OPERATING_CONNECT_DEVICE and cancelUpgrade sets it to null.
						characteristicServiceMap.put(characterUuid, serviceUuid);
						gattConnection.setCharacteristicNotify(serviceUuid, characterUuid, true);
						gattConnection.enableIndication(serviceUuid, characterUuid, BleUuids.DESCRIPTOR_UUID);

					} else if (shortKey.equalsIgnoreCase("a503")) {
						characteristicServiceMap.put(characterUuid, serviceUuid);
						BleLog.log(this, "enable service's characteristic-" + BleUtils.getShortUuid(characterUuid), 2);
						gattConnection.setCharacteristicNotify(serviceUuid, characterUuid, true);
						gattConnection.setNotificationEnabled(serviceUuid, characterUuid, BleUuids.DESCRIPTOR_UUID, true);

					} else {
						BleLog.log(this, "no enable this characteristic-" + shortKey + ";next....", 3);
						onNotifyDone();
					}

				} else {
					BleLog.log(this, "Error,failed to get characteristics :" + shortKey, 2);
				}

			} else {
				BleLog.log(this, "Error,failed to set notify or indicate with current characteristics:" + characterUuid, 2);
				cancelUpgrade();
			}

		} else {
			BleLog.log(this, "Error,failed to set notify or indicate with current characteristics...", 2);
			cancelUpgrade();
		}

	}

	/**
	 * Refuses unless all inputs are non-null and the manager is FREE. It then takes the first
	 * directive out of the queue and dispatches it at once.
	 */
	void startUpgradeInternal(LsDeviceInfo deviceInfo, String deviceMac, Queue workingFlow) {
		if (deviceMac == null || workingFlow == null || this.workingState != DeviceWorkType.FREE || deviceInfo == null) {
			BleLog.log(this, "Error,Failed to read measure data,for null..." + (deviceMac == null), 1);

		} else {
			gattCallbackHolder = new GattCallbackAdapter(deviceMac, gattListener);
			this.waitingNotify = false;
			this.deviceInfo = deviceInfo;
			this.workingState = DeviceWorkType.SYNC_DATA;
			this.flowQueue = workingFlow;
			this.notifyDone = false;
			setWorking(false, "connect deivce");
			this.connecting = true;
			this.deviceMac = deviceMac;
			BleLog.log(this, "try to upgrade device with address - " + deviceMac, 1);
			this.currentDirective = (ProtocolMessage) this.flowQueue.remove();
			this.currentFlow = currentDirective.getOperatingDirective();
			dispatchFlow(this.currentFlow);
		}
	}

	void setConnectState(DeviceConnectState connState) {
		this.connectState = connState;
	}

	/**
	 * Stores the status and forwards it, then for any non-success status logs and reports the
	 * progress reached. The ratio is floored at 0.01, so the percent is at least 1 when it can be
	 * computed, and a ratio of 0.456 gives 45 through the int cast. If the ratio throws, for
	 * example with no file or upgradeInfo yet, the exception is swallowed and percent and offset
	 * stay 0.
	 */
	void updateUpgradeStatus(DeviceUpgradeStatus status, int errorCode) {
		int percent = 0;
		int offset = 0;
		BleLog.log(this, "updateDeviceUpgradeStatus:" + status + "--errorCode:" + errorCode, 2);
		this.upgradeStatus = status;
		if (statusListener != null) {
			this.statusListener.onUpgradeStatus(deviceMac, status, errorCode);
		}
		if (status != DeviceUpgradeStatus.UPGRADE_SUCCESS) {

			try {
				float max = Math.max(this.dfuUpgradeFile.calculateRatio(upgradeInfo.fileStart, upgradeInfo.fileOffset, upgradeInfo.fileLength), 0.01f);
				percent = (int) (max * 100f);
				offset = upgradeInfo.fileOffset;


			} catch (Exception e) {
			}
			String errorMessage = "Apollo Mcu update fail,progress=" + percent + "," + "offset=" + BleUtils.bytesToDashHex(BleUtils.intToBytes(offset));
			ActionReporter.getInstance().report(deviceMac, BleActionEventType.Upgrade_Message, true, errorMessage, null);
			BleLog.log(this, errorMessage, 2);
		}


	}

	/**
	 * Static forwarders that call the matching instance method with the same arguments.
	 */
	static void startUpgradeInternalStatic(MomboPlusDfuManager manager, LsDeviceInfo deviceInfo, String deviceMac, Queue workingFlow) {
		manager.startUpgradeInternal(deviceInfo, deviceMac, workingFlow);
	}

	static void setConnectStateStatic(MomboPlusDfuManager manager, DeviceConnectState connState) {
		manager.setConnectState(connState);
	}

	static void updateUpgradeStatusStatic(MomboPlusDfuManager manager, DeviceUpgradeStatus status, int errorCode) {
		manager.updateUpgradeStatus(status, errorCode);
	}

	static void setWorkingStatic(MomboPlusDfuManager manager, boolean working, String reason) {
		manager.setWorking(working, reason);
	}

	static void writeCommandStatic(MomboPlusDfuManager manager, byte[] command, UUID uuid, int mode) {
		manager.writeCommand(command, uuid, mode);
	}

	/**
	 * Performs the action for one directive, usually a single GATT write or a connect. The reply
	 * comes later through onWriteResponse, onNotifyDone or handleDisconnect, which pick the next
	 * directive. Any directive without a case here cancels the upgrade.
	 */
	void dispatchFlow(OperatingDirective workingFlow) {
		byte[] data;

		switch (workingFlow) {

		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:

			// Takes the first characteristic off setNotifyQueue and clears the per-pass flags.
			// With a null queue this step does nothing and the flow does not advance.
			if (setNotifyQueue != null) {
				sending = false;
				indicateReady = false;
				notifyDone = false;
				currentNotifyOp = (GattCharacteristicInfo) setNotifyQueue.remove();
				enableNotify(currentNotifyOp, false);
			}
			break;
		case OPERATING_CONNECT_DEVICE:
			// Arms a two-minute (120000 ms) timeoutTask before connecting; removePendingCallbacks
			// or release cancel it. gattConnection must already exist, and connectGatt is what
			// creates it.
			this.timeoutPending = true;
			handler.postDelayed(this.timeoutTask, 2 * 60 * 1000);
			BleLog.log(this, "gattObj:" + gattConnection, 3);
			characteristicServiceMap = new HashMap();
			this.serviceReady = false;
			bleManager.connectDevice(this.deviceMac, gattConnection.getGattCallback());

			break;

		case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:
			BleLog.log(this, "Reply logon request..........", 3);
			// loginInfo must be set before this step, because its packet serial number frames the
			// reply, which is also built with deviceKey.
			data = PedometerCommands.buildAuthRequest("01", deviceKey);
			String serialNumber = loginInfo.getPacketSerialNumber();
			writeCommand(gattCallbackHolder.buildPacket(serialNumber, data, this.deviceKey), BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

			break;

		case OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE:
			this.waitingNotify = false;

			BleLog.log(this, "Warning,try to enable upgrade service now.....", 3);
			ActionReporter.getInstance().report(deviceMac, BleActionEventType.Upgrade_Message, true, "Warning,try to enable upgrade service now.....", null);
			// In this class this is the only call that passes true, so the only point where A701
			// gets enabled; upgradeOperation must be set before this directive runs.
			this.enableNotify(upgradeOperation, true);

			break;


		case OPERATING_WAITING_TO_RECEIVE_DATA:
			BleLog.log(this, "waiting to receive the measure data ...", 2);

			break;
		case OPERATING_WRITE_FILE_DATA_TO_DEVICE:
			BleLog.flush();
			responseReceived = false;

			// Posts an arg1=4 message to the handler thread instead of writing here, then reports
			// progress.
			Message msg = this.handler.obtainMessage();
			msg.arg1 = 4;
			handler.sendMessage(msg);
			if (statusListener != null) {
				// Reports progressPercent against 100, plus the file ratio as a percent that is at
				// least 1.
				float max = Math.max(dfuUpgradeFile.calculateRatio(upgradeInfo.fileStart, upgradeInfo.fileOffset, upgradeInfo.fileLength), 0.01f);
				BleLog.log(this, "dfuUpgradeFile\u3000progress:" + max, 3);
				this.statusListener.onUpgradeProgress(deviceMac, progressPercent, 100, (int) (max * 100f));
			}
			break;
		case OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO:


			sending = false;
			// The file prefix goes out as 20-byte frames: the first is written now and the rest
			// wait in pendingPackets, one sent per write response in onWriteResponse.
			byte[] fixedInfo = this.dfuUpgradeFile.getPrefix();

			pendingPackets = splitPackets(fixedInfo);
			data = (byte[]) pendingPackets.remove(0);
			writeCommand(data, BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

			break;
		case OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO:
			BleLog.clear();
			awaitingConfirm = false;

			responseReceived = false;
			// The 11-byte confirm command is [3, 1, 8, consumedBytes as four big-endian bytes, up
			// to four bytes of file chunk]. With consumedBytes 300, bytes 3 to 6 are 00 00 01 2C.
			// A chunk longer than four bytes does not fit and arraycopy throws.
			data = new byte[11];
			data[0] = 3;
			data[1] = 1;
			data[2] = 8;
			byte[] fileChunk = dfuUpgradeFile.getChunk(upgradeInfo.fileOffset, hexProcessor.consumedBytes);
			ByteBuffer buffer = ByteBuffer.allocate(4);	//把数据转换为byte数组
			buffer.order(ByteOrder.BIG_ENDIAN);


			buffer.asIntBuffer().put(hexProcessor.consumedBytes);
			byte[] intByte = buffer.array();
			System.arraycopy(intByte, 0, data, 3, intByte.length);
			System.arraycopy(fileChunk,0,data,7,fileChunk.length);
			writeCommand(data, BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

			break;

		case OPERATING_WRITE_START_VERIFY_FOR_APOLLO:
			BleLog.clear();
			responseReceived = false;

			// Verify, download-complete and start-upgrading are 3-byte commands [op, 1, 0] with op
			// 4, 5 and 6. Each clears responseReceived, so onWriteResponse dispatches the
			// following step only once that flag is set again.
			byte[] data1 = new byte[3];
			data1[0] = 4;
			data1[1] = 1;
			writeCommand(data1, BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;

		case WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE:

			responseReceived = false;

			data1 = new byte[3];
			data1[0] = 5;
			data1[1] = 1;
			writeCommand(data1, BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case WRITE_SEND_NOFITY_FOR_START_UPGRADING:
			responseReceived = false;

			data1 = new byte[3];
			data1[0] = 6;
			data1[1] = 1;
			writeCommand(data1, BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;

		default:
			cancelUpgrade();
			break;
		}

	}

	/**
	 * Registers a new GattClient for the address in BleAdapter, first closing any GATT already
	 * held for it. It does not connect; OPERATING_CONNECT_DEVICE or startUpgradeWithDevice then
	 * connect with this client's callback.
	 */
	private void connectGatt(final String macAddress) {
		BluetoothObject existingObject = bleManager.getBluetoothObject(macAddress);
		if (existingObject != null && existingObject.getGatt() != null) {
			BleLog.log(this, "Warning,repeat connection with bluetooth obj:" + existingObject.toString(), 1);
			bleManager.closeGatt(existingObject.getGatt().getGatt(), macAddress);
			gattConnection = new GattClient(this.gattWrapperCallback);
			BluetoothObject bluetoothObject = new BluetoothObject();
			bluetoothObject.setGatt(gattConnection);
			bluetoothObject.setMacAddress(macAddress);
			bleManager.addBluetoothObject(bluetoothObject);
		} else {
			gattConnection = new GattClient(this.gattWrapperCallback);
			BluetoothObject bluetoothObject = new BluetoothObject();
			bluetoothObject.setGatt(gattConnection);
			bluetoothObject.setMacAddress(macAddress);
			bleManager.addBluetoothObject(bluetoothObject);
		}

	}

	/**
	 * Writes workingFlag while holding the manager's monitor; reason only goes to the log.
	 */
	void setWorking(boolean working, String reason) {
		synchronized (this) {
			BleLog.log(this, "set status is working...." + reason, 3);
			this.workingFlag = working;

		}
	}

	/**
	 * Picks the service from protocolType and turns a failed write into a cancel. A null or empty
	 * command, or a false return from GattClient, goes to onWriteFailed, and a write that starts
	 * marks the manager as working.
	 */
	void writeCommand(byte[] command, UUID uuid, int mode) {
		if (command != null && command.length > 0) {
			boolean state = false;

			if (protocolType == ProtocolType.A5) {

				state = gattConnection.writeCharacteristic(BleUuids.PEDOMETER_SERVICE_UUID_A5, uuid, command);
			} else if (protocolType == ProtocolType.UPGRADE) {
				// WRITE_TYPE_NO_RESPONSE writes without response, and any other mode waits for a
				// response. A5 always writes with response. With any other protocol type, state
				// stays false and the upgrade is cancelled.
				if (mode == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
					state = gattConnection.writeCharacteristicWithoutResponse(BleUuids.DEVICE_DFU_SERVICE_UUID, uuid, command);
				} else {
					state = gattConnection.writeCharacteristic(BleUuids.DEVICE_DFU_SERVICE_UUID, uuid, command);

				}
			} else if (protocolType == ProtocolType.APOLLO_UPGRADE) {
				if (mode == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
					state = gattConnection.writeCharacteristicWithoutResponse(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID, uuid, command);
				} else {
					state = gattConnection.writeCharacteristic(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID, uuid, command);

				}
			}

			if (!state) {
				onWriteFailed();
			} else {
				setWorking(true, "writeCommandToDevice");
			}

			return;
		}

		onWriteFailed();
		return;
	}

	/**
	 * Finds the first queued characteristic that is a501 on the A5 pedometer service and turns its
	 * notifications off, both locally and through the descriptor. It returns false when the queue
	 * is null or empty, when nothing matches or when the match lacks UUIDs; true means the two
	 * disable calls were made.
	 */
	boolean closeNotify(Queue characterQueue) {
		boolean retValue = true;

		UUID serviceUuid = null;
		UUID characterUuid = null;
		GattCharacteristicInfo closeOper = null;
		if (characterQueue != null && characterQueue.size() > 0) {
			Iterator iterator = characterQueue.iterator();
			String shortUuid;
			while (iterator.hasNext()) {
				GattCharacteristicInfo tmpModel = (GattCharacteristicInfo) iterator.next();
				serviceUuid = tmpModel.getServiceUuid();
				shortUuid = BleUtils.getShortUuid(tmpModel.getCharacteristicUuid());
				if (BleUuids.PEDOMETER_SERVICE_UUID_A5.equals(serviceUuid) && "a501".equalsIgnoreCase(shortUuid)) {
					closeOper = tmpModel;
					break;
				}
			}
		}
		if (closeOper == null) {
			BleLog.log(this, "warning,failed to get target characteristic  to close,next....", 3);
			ActionReporter.getInstance().report(this.deviceMac, BleActionEventType.Close_Character, false, "warning,failed to get target characteristic  to close,next....", null);
			retValue = false;
		} else {
			serviceUuid = closeOper.getServiceUuid();
			characterUuid = closeOper.getCharacteristicUuid();
			if (serviceUuid != null && characterUuid != null) {

				String logMessage = "close notify character(" + BleUtils.getShortUuid(characterUuid) + ") on device upgrade process.....";
				BleLog.log(this, logMessage, 3);
				ActionReporter.getInstance().report(this.deviceMac, BleActionEventType.Close_Character, true, logMessage, null);
				gattConnection.setCharacteristicNotify(serviceUuid, characterUuid, false);
				gattConnection.setNotificationEnabled(serviceUuid, characterUuid, BleUuids.DESCRIPTOR_UUID, false);
			} else {
				retValue = false;
			}
		}
		return retValue;
	}

	void setConnectStateOnly(DeviceConnectState connectState) {
		this.connectState = connectState;

	}

	static void handleDisconnectStatic(MomboPlusDfuManager manager, BluetoothGatt gatt) {
		manager.handleDisconnect(gatt);
	}

	static void dispatchFlowStatic(MomboPlusDfuManager manager, OperatingDirective workingFlow) {
		manager.dispatchFlow(workingFlow);
	}

	/**
	 * Advances the transfer state machine after each acknowledged write, using currentFlow to tell
	 * which write this was. From the confirm step onward, the next directive is dispatched only
	 * when responseReceived is already true; otherwise only currentFlow moves and the dispatch is
	 * left undone.
	 */
	final void onWriteResponse(byte[] value) {
		String strTemp = null;

		// File-data and confirm writes skip the log and the report; every other response is logged
		// as dash hex.
		if ((currentFlow != OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE) && (currentFlow != OperatingDirective.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO)) {
			strTemp = BleUtils.bytesToDashHex(value);
			ActionReporter.getInstance().report(deviceMac, BleActionEventType.Write_Response, true, strTemp, null);
			BleLog.log(this, strTemp, 2);
		}

		if (currentFlow == OperatingDirective.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO) {

			byte[] notifyInfo = null;

			// Sends the next prefix frame; once pendingPackets is empty the header is done and the
			// flow moves on.
			if (pendingPackets.size() > 0) {
				notifyInfo = (byte[]) pendingPackets.remove(0);
			}

			if (notifyInfo == null || notifyInfo.length <= 0) {
				BleLog.log(this, "Done of write file head,next....", 3);
				this.currentFlow = nextFlow();
				// File data starts right away only if sending is true and hexProcessor has queued
				// packets; otherwise this step waits.
				if (currentFlow == OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE && this.sending) {
					if (hexProcessor == null || hexProcessor.isQueueEmpty()) {
						BleLog.log(this, "Waiting for hex file processor.....,", 3);
					} else {
						dispatchFlow(currentFlow);
					}

				}
			} else {
				writeCommand(notifyInfo, BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			}
		} else if (currentFlow == OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE) {
			// Counts acknowledged data packets. A confirm is requested when the queue runs dry or
			// when the count hits a multiple of packetsPerConfirm, so with 10 the confirms follow
			// packets 10, 20, 30 and the last one.
			packetCounter++;
			if (hexProcessor == null || hexProcessor.isQueueEmpty()) {
				currentFlow = OperatingDirective.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO;

				dispatchFlow(currentFlow);
			} else {
				// request a confirm after every packetsPerConfirm data packets
				if (packetCounter > 0 && packetCounter % packetsPerConfirm == 0) {
					currentFlow = OperatingDirective.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO;
					dispatchFlow(currentFlow);
				} else {

					dispatchFlow(currentFlow);
				}
			}


		} else if (currentFlow == OperatingDirective.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO) {

			// After a confirm, a finished hexProcessor moves on to verify and an unfinished one
			// returns to file data, each dispatched only if responseReceived is true. With no
			// reply yet and no data packet sent, file data starts as soon as packets are queued.
			awaitingConfirm = true;
			if (hexProcessor == null || hexProcessor.isFinished()) {
				this.currentFlow = nextFlow();
				if (responseReceived) {
					if (currentFlow == OperatingDirective.OPERATING_WRITE_START_VERIFY_FOR_APOLLO) {
						dispatchFlow(currentFlow);
					}
				} else if (packetCounter == 0) {
					currentFlow = OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
					if (hexProcessor != null && !hexProcessor.isQueueEmpty()) {
						dispatchFlow(currentFlow);
					}
				}

			} else {
				currentFlow = OperatingDirective.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
				if (responseReceived) {
					dispatchFlow(currentFlow);
				}
			}
		} else if (currentFlow == OperatingDirective.OPERATING_WRITE_START_VERIFY_FOR_APOLLO) {
			// Verify and download-complete follow the same rule: currentFlow advances, and the
			// expected next command goes out only if the device has already replied.
			currentFlow = nextFlow();
			if (responseReceived) {
				if (currentFlow == OperatingDirective.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE) {
					dispatchFlow(currentFlow);
				}
			}

		} else if (currentFlow == OperatingDirective.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE) {
			currentFlow = nextFlow();
			if (responseReceived) {
				if (currentFlow == OperatingDirective.WRITE_SEND_NOFITY_FOR_START_UPGRADING) {

					dispatchFlow(currentFlow);
				}
			}
		}
	}

	static boolean closeNotifyStatic(MomboPlusDfuManager manager, Queue characterQueue) {
		return manager.closeNotify(characterQueue);
	}

	/**
	 * Prefix frames not yet written, filled by splitPackets in the header step.
	 */
	private List pendingPackets;

	// Layout: [3] frames per block, [4] device max frames, then three big-endian ints: start, offset, length
	final UpgradeInfo parseUpgradeInfo(byte[] complete) {
		// Needs at least 17 bytes. progress is the share of fileLength already past fileStart:
		// start 0, offset 500 and length 1000 give 50. A zero fileLength makes the float division
		// non-finite before the int cast.
		UpgradeInfo information = new UpgradeInfo(this);
		information.receiveFrameMaxPerBlock = complete[3] & 0xff;
		information.deviceFrameMax = complete[4] & 0xff;
		byte[] intBytes = new byte[4];
		// intBytes.length + 1 is 5, so the three ints come from bytes 5 to 8, 9 to 12 and 13 to
		// 16.
		System.arraycopy(complete, intBytes.length + 1, intBytes, 0, intBytes.length);
		information.fileStart = BleUtils.readIntFromBytes(intBytes);
		System.arraycopy(complete, intBytes.length + 5, intBytes, 0, intBytes.length);
		information.fileOffset = BleUtils.readIntFromBytes(intBytes);
		System.arraycopy(complete, intBytes.length + 9, intBytes, 0, intBytes.length);
		System.out.println("tmp:" + BleUtils.bytesToDashHex(intBytes));
		information.fileLength = BleUtils.readIntFromBytes(intBytes);
		information.progress = (int) (((float) (information.fileOffset - information.fileStart)) / information.fileLength * 100);
		return information;
	}

	/**
	 * Moves to the next directive and also stores it in currentFlow. The running directive sits at
	 * the head of flowQueue, so it is removed and the new head is peeked and left in place; the
	 * first directive was already taken out by a start method, so the first call's remove finds
	 * nothing. With current A and queue [B, C] the call returns B and the queue stays [B, C]; the
	 * next call returns C. Callers assign the result, so an empty queue leaves currentFlow null.
	 */
	final OperatingDirective nextFlow() {
		if (flowQueue == null || flowQueue.isEmpty()) {
			BleLog.log(this, "Failed to get next operating directive for null...", 1);
			return null;
		}
		flowQueue.remove(this.currentDirective);
		this.currentDirective = (ProtocolMessage) flowQueue.peek();
		if (this.currentDirective != null) {
			this.currentFlow = this.currentDirective.getOperatingDirective();
			BleLog.log(this, "next step is :" + this.currentFlow, 3);
			return this.currentFlow;
		}
		BleLog.log(this, "Failed to get next operating directive by " + this.currentDirective, 1);
		return null;

	}

	/**
	 * Same pattern as nextFlow, applied to setNotifyQueue: it removes the current characteristic
	 * and peeks the next. notifyDone becomes true when that removal leaves nothing, or when the
	 * queue was already empty and notifyStep is 1; null is returned in each of these cases.
	 */
	private GattCharacteristicInfo nextNotifyCharacteristic() {
		if (setNotifyQueue == null || setNotifyQueue.isEmpty()) {
			if (notifyStep == 1) {
				BleLog.log(this, "Done,no next characteristic to set notify ....", 1);
				this.notifyDone = true;
			} else {
				BleLog.log(this, "next set notify characteristic is null...", 1);

			}
		} else {
			setNotifyQueue.remove(currentNotifyOp);
			GattCharacteristicInfo tmpModel = (GattCharacteristicInfo) setNotifyQueue.peek();
			this.currentNotifyOp = tmpModel;
			if (tmpModel != null) {
				this.currentNotifyUuid = tmpModel.getCharacteristicUuid();
				BleLog.log(this, "next set notify characteristic is :" + this.currentNotifyUuid, 3);
				return currentNotifyOp;
			}
			BleLog.log(this, "Done,no next characteristic to set notify ....", 1);
			this.notifyDone = true;
		}
		return null;

	}

	/**
	 * Ends the session from any state: it clears the session flags, drops the characteristic map,
	 * resets retryCount and lets resetState return the manager to FREE and release the link. It
	 * reports no status; callers that need one call updateUpgradeStatus first.
	 */
	final void cancelUpgrade() {
		this.sessionRunning = false;
		this.characteristicServiceMap = null;
		setConnectStateOnly(DeviceConnectState.DISCONNECTED);
		retryCount = 0;
		resetState();
	}

	private void resetState() {
		final String errorMessage = "cancel device upgrade processing... " + currentFlowName();
		BleLog.log(this, errorMessage, 1);
		ActionReporter.getInstance().report(deviceMac, BleActionEventType.Upgrade_Message, true, errorMessage, null);
		this.workingState = DeviceWorkType.FREE;
		this.currentFlow = OperatingDirective.OPERATING_FREE;
		this.connectState = DeviceConnectState.DISCONNECTED;
		// Without a gatt reference, only the BleAdapter entry for the address is removed; with
		// one, the link is disconnected and then closed.
		if (gatt == null) {
			this.bleManager.removeBluetoothObject(deviceMac);
		} else {
			this.bleManager.disconnectGatt(gatt, deviceMac);
			this.bleManager.closeGatt(gatt, deviceMac);
		}

	}

	final String currentFlowName() {
		// OPERATING_WRITE_FILE_DATA_TO_DEVICE becomes operating/write/file/data/to/device; a null
		// flow gives null.
		return this.currentFlow != null ? this.currentFlow.toString().replace('_', '/').replace("XOR", "default").toLowerCase() : null;
	}

	/**
	 * Reports and logs the failed step, then cancels the whole upgrade; no upgrade status is sent
	 * to the listener here.
	 */
	private void onWriteFailed() {
		final String errorMessage = "Error ! failed to write command  -" + currentFlowName() + "; protocol=" + protocolType;
		ActionReporter.getInstance().report(deviceMac, BleActionEventType.Upgrade_Message, true, errorMessage, null);
		BleLog.log(this, errorMessage, 1);
		this.cancelUpgrade();
	}

	/**
	 * Cleared before each Apollo control command; onWriteResponse checks it before dispatching the
	 * next step.
	 */
	boolean responseReceived;
	/**
	 * Cleared when a confirm is sent and set once that confirm's write is acknowledged.
	 */
	boolean awaitingConfirm;
	int packetCounter;
	int packetsPerConfirm = 10;
	/**
	 * Queue of file packets for the data step; its emptiness, isFinished and consumedBytes drive
	 * the data and confirm loop.
	 */
	PacketQueue hexProcessor;

	/**
	 * Runs when one characteristic has been handled: it enables the next queued one, then decides
	 * whether the notify phase is over. For the two upgrade protocol types notifyDone alone
	 * advances the flow, and only OPERATING_WRITE_START_DFU_COMMAND or
	 * OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO are dispatched. Other types also need
	 * indicateReady and the indicate flow, and dispatch only the auth reply. Because enableNotify
	 * calls back here for skipped characteristics, this can run nested.
	 */
	final void onNotifyDone() {
		this.currentNotifyOp = this.nextNotifyCharacteristic();
		if (currentNotifyOp != null) {
			enableNotify(currentNotifyOp, false);
		}
		if (protocolType == ProtocolType.UPGRADE || protocolType == ProtocolType.APOLLO_UPGRADE) {
			if (notifyDone) {
				this.currentFlow = this.nextFlow();
				if (this.currentFlow == OperatingDirective.OPERATING_WRITE_START_DFU_COMMAND || this.currentFlow == OperatingDirective.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO) {
					dispatchFlow(currentFlow);
				}
			}
		} else {
			if (notifyDone && indicateReady && currentFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {

				this.currentFlow = this.nextFlow();
				if (currentFlow == OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					dispatchFlow(currentFlow);
				}
			}
		}

	}

	private void removeScanTimeout() {
		if (this.handler != null) {
			// Cancels scanTimeoutTask only; timeoutTask and reconnectTask are cleared by
			// removePendingCallbacks.
			this.handler.removeCallbacks(this.scanTimeoutTask);
		}
	}

	final void removePendingCallbacks() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.timeoutTask);
			this.handler.removeCallbacks(this.reconnectTask);
		}
	}

	/**
	 * timeoutTask is posted for two minutes when connecting and reconnectTask five seconds after a
	 * retried drop; release removes all three tasks.
	 */
	Runnable timeoutTask = new DfuConnectTimeoutTask(this);

	Runnable scanTimeoutTask = new DfuScanTimeoutTask(this);

	Runnable reconnectTask = new DfuReconnectTask(this);

	/**
	 * App-initiated cancel: it clears the pending tasks, reports success if the flow had reached
	 * the waiting step and failure code 26 otherwise, then cancels the session.
	 */
	public void cancelUpgradeRequest() {
		BleLog.log(this, "send cancel upgrade process request from app now.... ", 1);
		ActionReporter.getInstance().report(deviceMac, BleActionEventType.Request_Disconnect, true, "send cancel upgrade process request from app now.... ", null);

		this.removePendingCallbacks();
		this.removeScanTimeout();
		if (currentFlow == OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA) {
			updateUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS, 0);
		} else {
			updateUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 26);
		}
		cancelUpgrade();

	}

	/**
	 * Ignores results without an address or scan record, and marks scanSeen for any other result.
	 * A match on deviceMac stops scanning and posts an arg1=1 message carrying the address string;
	 * startUpgradeFromFile posts the same arg1 with a BluetoothDevice, so both object types reach
	 * that message.
	 */
	public void onScanResult(final BleScanResults scanResult) {
		String macAddress = scanResult.getAddress();
		byte[] scanRecordBytes = scanResult.getScanRecord();
		if (macAddress == null || macAddress.length() <= 0 || scanRecordBytes == null || scanRecordBytes.length <= 0) {
			return;
		}
		scanSeen = true;
		if (macAddress.equalsIgnoreCase(deviceMac)) {
			this.removeScanTimeout();
			final String logMessage = "normal mode broadcast,mac=" + macAddress;
			BleLog.log(this, logMessage, 3);
			ActionReporter.getInstance().report(deviceMac, BleActionEventType.Scan_Results, true, logMessage, null);
			BleScanner.getInstance().stopScan();
			upgradeStatus=DeviceUpgradeStatus.UNKNOWN;
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.obj = macAddress;
			this.handler.sendMessage(msg);
		}

	}


	/**
	 * Sets up a file-based session without dispatching a directive: it loads the firmware, creates
	 * the GATT client and hands off to the handler thread. If the system already knows the device,
	 * an arg1=1 message carrying it is posted; otherwise arg1=5 is posted. Unlike the other start
	 * methods it does not require deviceInfo and leaves the whole flowQueue in place.
	 */
	public void startUpgradeFromFile(LsDeviceInfo deviceInfo, String deviceMac, Queue workingFlow, File upgradeFile) {
		if (deviceMac == null || workingFlow == null || this.workingState != DeviceWorkType.FREE) {
			BleLog.log(this, "Error,Failed to read measure data,for null..." + (deviceMac == null), 1);

		} else {

			this.setWorking(false, "search device broadcast");
			gattCallbackHolder = new GattCallbackAdapter(deviceMac, gattListener);
			this.workingState = DeviceWorkType.SYNC_DATA;
			this.sessionRunning = false;
			this.deviceInfo = deviceInfo;
			upgradeOperation = null;
			this.upgradeFile = upgradeFile;
			String logMessage = "Upgrade Process >> file name=" + upgradeFile.getName().toUpperCase();
			BleLog.log(this, logMessage, 3);
			ActionReporter.getInstance().report(deviceMac, BleActionEventType.Upgrade_Message, true, logMessage, null);
			this.dfuUpgradeFile = new FirmwareData(this.upgradeFile, 120, 20);
			this.flowQueue = workingFlow;
			this.notifyDone = false;
			this.deviceMac = deviceMac;
			this.retryCount = 0;
			connectGatt(deviceMac);

			BluetoothDevice btDevice = bleManager.getBluetoothDevice(this.deviceMac);
			if (btDevice != null) {
				scanSeen = true;
				removeScanTimeout();
				upgradeStatus=DeviceUpgradeStatus.UNKNOWN;
				logMessage = "success to get the device from system...." + deviceMac;
				BleLog.log(this, logMessage, 3);
				ActionReporter.getInstance().report(deviceMac, BleActionEventType.Check_Connected, true, logMessage, null);

				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.obj = btDevice;
				this.handler.sendMessage(msg);
			} else {

				Message msg = handler.obtainMessage();
				msg.arg1 = 5;
				this.handler.sendMessage(msg);


			}

		}
	}

	/**
	 * Connects straight to the given BluetoothDevice. The first directive is taken out of the
	 * queue and becomes currentFlow but is not dispatched, because this method makes the connect
	 * call itself.
	 */
	public void startUpgradeWithDevice(final String deviceMac, final BluetoothDevice btDevice, final LsDeviceInfo deviceInfo, Queue workingFlow) {
		if (deviceInfo == null || deviceMac == null || workingFlow == null || this.workingState != DeviceWorkType.FREE) {
			BleLog.log(this, "Error,Failed to read measure data,for null..." + (deviceMac == null), 1);
		} else {
			gattCallbackHolder = new GattCallbackAdapter(deviceMac, gattListener);
			this.waitingNotify = false;
			this.setWorking(false, "connect deivce");
			this.workingState = DeviceWorkType.SYNC_DATA;
			this.deviceInfo = deviceInfo;
			this.flowQueue = workingFlow;
			this.notifyDone = false;
			this.bluetoothDevice = btDevice;
			this.deviceMac = deviceMac;
			this.currentDirective = (ProtocolMessage) this.flowQueue.remove();
			this.currentFlow = currentDirective.getOperatingDirective();
			this.connecting = true;
			// Uses the existing gattConnection, and creates one first if none exists yet.
			if (gattConnection == null) {
				connectGatt(deviceMac);
			}
			this.bleManager.connectDevice(btDevice, gattConnection.getGattCallback());
		}
	}


	/**
	 * Cancels the three tasks and quits the handler thread with quitSafely, which still delivers
	 * messages already due and drops later delayed ones; messages posted after this are not
	 * delivered.
	 */
	@SuppressLint("NewApi")
	public void release() {
		if (mHandlerThread != null) {
			String logMessage;
			handler.removeCallbacks(timeoutTask);
			handler.removeCallbacks(scanTimeoutTask);
			handler.removeCallbacks(reconnectTask);
			logMessage = "clear up handler thread caching on dfu handler,now....";
			BleLog.log(this, logMessage, 3);
			ActionReporter.getInstance().report(deviceMac, BleActionEventType.Upgrade_Message, true, logMessage, null);
			mHandlerThread.quitSafely();
		}
	}
}
