/*
 * Keeps the registered devices, scans for those without a link and gives each found device one
 * worker chosen by its protocol type: a PedometerProtocol, a WeightScaleConnection or a
 * DataSyncWorker. Workers are stored by MAC address, and a device found again while its worker
 * exists is ignored. Nothing scans or connects unless status is DATA_RECEIVE, which
 * startDataReceive sets and stopDataReceive clears. initialize supplies the context the workers
 * are built with and starts the handler thread once.
 */
package com.calrovia.ble.connection2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WriteSuccessMessage;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.push.BasePushListener;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.scan.BleScanner;
import com.calrovia.ble.scan.ScanCallback;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data receiving: the registered devices, the scan that finds them, one worker per connected
 * device (by protocol) and the measurements, handed to the ReceiveDataCallback on the callback
 * handler thread.
 */
public class DeviceManager extends BaseLogger {
	private static DeviceManager instance;
	private Context context;
	/** registered devices by broadcast id */
	final Map<String, LsDeviceInfo> deviceMap = new ConcurrentHashMap<String, LsDeviceInfo>();
	/**
	 * Active workers by MAC address; a MAC present here counts as connected or connecting and is
	 * neither scanned for nor registered again.
	 */
	private final Map<String, BaseBleWorker> workers = new ConcurrentHashMap<String, BaseBleWorker>();
	ReceiveDataCallback listener;
	Handler handler;
	volatile ManagerStatus status = ManagerStatus.FREE;
	BaseBleWorker worker;
	BaseBleWorker pendingWorker;
	final Runnable timeoutTask = new TimeoutTask(this);
	private final DeviceListener forwarder = new CallbackForwarder(this);
	private final ScanCallback registryCallback = new DeviceRegistryCallback(this);
	final BasePushListener pushListener = new PushCallback(this);

	private DeviceManager() {
	}

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	public synchronized void initialize(Context ctx) {
		context = ctx;
		// Repeated calls replace the context but keep the first handler thread.
		if (handler == null) {
			HandlerThread thread = new HandlerThread("DeviceManager");
			thread.start();
			handler = new CallbackHandler(this, thread.getLooper());
		}
	}

	/**
	 * Devices are keyed by broadcast id, falling back to the MAC address when there is none;
	 * registration and scan results both use this key.
	 */
	private static String keyOf(LsDeviceInfo device) {
		return device.getBroadcastID() != null ? device.getBroadcastID() : device.getMacAddress();
	}

	public boolean addMeasureDevice(LsDeviceInfo device) {
		// A device without a key or protocol type is rejected; a device with an existing key
		// replaces the earlier entry.
		if (device == null || keyOf(device) == null || device.getProtocolType() == null) {
			return false;
		}
		deviceMap.put(keyOf(device), device);
		if (isStarted()) {
			updateScanState(true);
		}
		return true;
	}

	public boolean deleteMeasureDevice(String deviceId) {
		boolean removed = false;
		for (Map.Entry<String, LsDeviceInfo> entry : deviceMap.entrySet()) {
			LsDeviceInfo device = entry.getValue();
			// A device matches by map key or by deviceId, so one call can remove several entries;
			// removing during the loop is allowed because ConcurrentHashMap iterators do not fail
			// on changes.
			if (entry.getKey().equals(deviceId) || deviceId != null && deviceId.equals(device.getDeviceId())) {
				deviceMap.remove(entry.getKey());
				BaseBleWorker w = device.getMacAddress() == null ? null : workers.remove(device.getMacAddress());
				if (w != null) {
					w.disconnect();
				}
				removed = true;
			}
		}
		return removed;
	}

	public boolean startDataReceive(ReceiveDataCallback callback) {
		listener = callback;
		status = ManagerStatus.DATA_RECEIVE;
		updateScanState(true);
		// Receiving starts even with no registered device; the result only reports whether any
		// device is registered.
		return !deviceMap.isEmpty();
	}

	public void stopDataReceive() {
		status = ManagerStatus.FREE;
		BleScanner.getInstance().stopScan();
		cancelAllConnections();
	}

	public boolean isStarted() {
		return status == ManagerStatus.DATA_RECEIVE;
	}

	public BaseBleWorker getProtocolHandler(String macAddress) {
		return macAddress == null ? null : workers.get(macAddress);
	}

	public void cancelAllConnections() {
		for (BaseBleWorker w : workers.values()) {
			w.disconnect();
		}
		workers.clear();
	}

	void setManagerStatus(ManagerStatus managerStatus, String reason) {
		LsBleManager.getInstance().setManagerStatus(managerStatus, reason);
	}

	public void restartDataReceive() {
		updateScanState(true);
	}

	/** Scans for the registered devices that have no link yet. */
	void updateScanState(boolean restart) {
		if (!isStarted()) {
			return;
		}
		boolean waiting = false;
		for (LsDeviceInfo device : deviceMap.values()) {
			if (device.getMacAddress() == null || !workers.containsKey(device.getMacAddress())) {
				waiting = true;
			}
		}
		// With restart true a scan starts whenever a device is waiting; with false, only when the
		// adapter is not already scanning. No scan starts once every registered device has a
		// worker.
		if (waiting && (restart || !com.calrovia.ble.bluetooth.BleAdapter.getInstance().isScanning())) {
			BleScanner.getInstance().startScan(ScanMode.SCAN_FOR_SYNC, registryCallback);
		}
	}

	/** A scanned device: connect to it when it is registered and not yet connected. */
	void handleDeviceFound(LsDeviceInfo scanned) {
		LsDeviceInfo device = deviceMap.get(keyOf(scanned));
		// Ignored when the scan result is not registered under its key or its MAC already has a
		// worker.
		if (device == null || workers.containsKey(scanned.getMacAddress())) {
			return;
		}
		// The registered entry takes the scanned MAC and signal strength, because registerDevice
		// connects by the entry's MAC.
		device.setMacAddress(scanned.getMacAddress());
		device.setRssi(scanned.getRssi());
		registerDevice(device, listener);
	}

	void registerDevice(LsDeviceInfo device, ReceiveDataCallback callback) {
		String mac = device.getMacAddress();
		if (!isStarted() || mac == null || workers.containsKey(mac)) {
			return;
		}
		// A null queue from the factory means no worker is created for this device.
		Queue queue = PacketQueueFactory.createQueue(device.getProtocolType(), device, ManagerStatus.DATA_RECEIVE);
		if (queue == null) {
			return;
		}
		// valueOf throws IllegalArgumentException for a protocol string that names no ProtocolType
		// constant.
		ProtocolType protocol = ProtocolType.valueOf(device.getProtocolType());
		BaseBleWorker w;
		if (protocol == ProtocolType.A5 || protocol == ProtocolType.WECHAT_PEDOMETER || protocol == ProtocolType.WECHAT_CALL_PEDOMETER) {
			PedometerProtocol pedometer = new PedometerProtocol(mac, device, context);
			pedometer.setDeviceListener(forwarder);
			w = pedometer;
			// The worker is stored before connecting, so a repeated scan result during the connect
			// finds the MAC taken and is skipped.
			workers.put(mac, w);
			pedometer.connectByAddress(mac, queue, DeviceWorkType.SYNC_DATA);
		} else if (protocol == ProtocolType.WECHAT_WEIGHT_SCALE) {
			WeightScaleConnection scale = new WeightScaleConnection(mac, device, context);
			scale.setDeviceListener(forwarder);
			w = scale;
			workers.put(mac, w);
			scale.connect(mac, queue, DeviceWorkType.SYNC_DATA);
		} else {
			DataSyncWorker sync = new DataSyncWorker(mac, device, context);
			sync.setDeviceListener(forwarder);
			w = sync;
			workers.put(mac, w);
			sync.connect(mac, queue, DeviceWorkType.SYNC_DATA);
		}
		w.setPushListener(PushManager.getInstance().getPushCallback());
	}

	void retryRegister(String macAddress) {
		// Every registered entry with this MAC is registered again; registerDevice skips it while
		// a worker for the MAC remains.
		for (LsDeviceInfo device : deviceMap.values()) {
			if (macAddress != null && macAddress.equals(device.getMacAddress())) {
				registerDevice(device, listener);
			}
		}
	}

	void removeConnectedDevice(String broadcastId) {
		// The worker is only forgotten, not disconnected; an unknown broadcast id changes nothing.
		LsDeviceInfo device = broadcastId == null ? null : deviceMap.get(broadcastId);
		if (device != null && device.getMacAddress() != null) {
			workers.remove(device.getMacAddress());
		}
	}

	void handleConnectStateChange(String macAddress, DeviceConnectState state, BaseBleWorker handler) {
		// The worker is removed only when it is the instance reporting the state, so a late report
		// from a replaced worker does not drop a newer one.
		if ((DeviceConnectState.DISCONNECTED == state || DeviceConnectState.CONNECTED_FAILED == state) && macAddress != null
				&& workers.get(macAddress) == handler) {
			workers.remove(macAddress);
		}
		// The callback receives the worker's broadcast id, or the MAC when the worker or its
		// device info is missing.
		String broadcastId = handler != null && handler.deviceInfo != null ? handler.deviceInfo.getBroadcastID() : macAddress;
		if (listener != null) {
			listener.onDeviceConnectStateChange(state, broadcastId);
		}
	}

	@SuppressWarnings("unchecked")
	void handlePacketMessage(HandlerMessage message) {
		if (listener == null) {
			return;
		}
		LsDeviceInfo device = message.getLsDevice();
		// When parsing returns null the raw message data is delivered instead; a parsed list is
		// then also delivered item by item.
		Object data = MeasureDataParser.parsePedometerPacket((String) message.getData(), message.getPacketType(), device);
		listener.onReceivePedometerMeasureData(data != null ? data : message.getData(), message.getPacketType(), device.getDeviceId());
		if (data instanceof List) {
			for (PedometerData item : (List<PedometerData>) data) {
				listener.onReceivePedometerData(item);
			}
		}
	}

	void handleDataReceived(LsDeviceInfo device, byte[] value, UUID characteristic) {
		// Frames that parse to null, or to a type without a branch below, reach no callback.
		Object data = MeasureDataParser.parseMeasurement(device, value, characteristic);
		if (listener == null || data == null) {
			return;
		}
		if (data instanceof WeightData_A3) {
			listener.onReceiveWeightData_A3((WeightData_A3) data);
		} else if (data instanceof WeightData_A2) {
			listener.onReceiveWeightDta_A2((WeightData_A2) data);
		} else if (data instanceof BloodPressureData) {
			listener.onReceiveBloodPressureData((BloodPressureData) data);
		} else if (data instanceof HeightData) {
			listener.onReceiveHeightData((HeightData) data);
		} else if (data instanceof KitchenScaleData) {
			listener.onReceiveKitchenScaleData((KitchenScaleData) data);
		}
	}

	void handleWriteSuccess(WriteSuccessMessage message) {
		if (listener != null) {
			listener.onDeviceConfigInfoSettingSuccess(message.getDeviceId(), message.getMemberId(), message.getUserInfoType());
		}
	}
}
