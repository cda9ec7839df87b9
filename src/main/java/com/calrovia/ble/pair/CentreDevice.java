/*
 * Keeps one pairing worker and one callback per MAC address in concurrent maps, starts a worker
 * with a pairing step queue, and tears every worker down on cancel. initialize supplies the
 * context that new workers are built with and the status listener, and it creates the handler
 * thread once. Every worker reports to the same PairResultsCallback, which is built on this
 * instance.
 */
package com.calrovia.ble.pair;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.PairCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WriteSuccessMessage;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.d.scale.DeviceStatusListener;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.PacketQueueFactory;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pairs devices: one {@link DevicePairWorker} per MAC, results posted to its {@link PairCallback}
 * on the pairing handler thread.
 */
public class CentreDevice extends BaseLogger {
	private static CentreDevice instance;
	private Context context;
	private DeviceStatusListener statusListener;
	final Map<String, DevicePairWorker> pairWorkers = new ConcurrentHashMap<String, DevicePairWorker>();
	private final Map<String, PairCallback> pairCallbacks = new ConcurrentHashMap<String, PairCallback>();
	private final DeviceListener resultsCallback = new PairResultsCallback(this);
	Handler messageHandler;

	private CentreDevice() {
	}

	public static synchronized CentreDevice getInstance() {
		if (instance == null) {
			instance = new CentreDevice();
		}
		return instance;
	}

	public void initialize(Context ctx, DeviceStatusListener listener) {
		context = ctx;
		statusListener = listener;
		// Because of this guard, repeated initialize calls replace the context and the listener
		// but reuse the one handler thread.
		if (messageHandler == null) {
			HandlerThread thread = new HandlerThread("CentreDevice");
			thread.start();
			messageHandler = new PairMessageHandler(this, thread.getLooper());
		}
	}

	public boolean pairDevice(LsDeviceInfo deviceInfo, PairCallback callback) {
		String mac = deviceInfo.getMacAddress();
		Queue queue = PacketQueueFactory.createQueue(deviceInfo.getProtocolType(), deviceInfo, ManagerStatus.DEVICE_PAIR);
		// The queue is built before the checks and is null for protocols that have no pairing
		// steps, such as unknown or upgrade ones. A MAC that is already pairing is refused, so its
		// worker is not replaced.
		if (mac == null || queue == null || pairWorkers.containsKey(mac)) {
			return false;
		}
		DevicePairWorker worker = new DevicePairWorker(mac, deviceInfo, context);
		worker.setStateListener(resultsCallback);
		// The worker and the callback are registered before connect, so that results from the new
		// link can find their callback by MAC.
		pairWorkers.put(mac, worker);
		pairCallbacks.put(mac, callback);
		worker.connect(mac, queue, DeviceWorkType.PAIR_DEVICE);
		return true;
	}

	public boolean bindUser(String macAddress, int userNumber, String userName) {
		DevicePairWorker worker = macAddress == null ? null : pairWorkers.get(macAddress);
		return worker != null && worker.bindUser(userNumber, userName);
	}

	public void cancelPairing() {
		// Each worker is disconnected and its thread quit before both maps are emptied, so
		// getPairCallback returns null for every MAC after a cancel.
		for (DevicePairWorker worker : pairWorkers.values()) {
			worker.disconnect();
			worker.quitWorkerThread();
		}
		pairWorkers.clear();
		pairCallbacks.clear();
	}

	PairCallback getPairCallback(String macAddress) {
		return macAddress == null ? null : pairCallbacks.get(macAddress);
	}

	void removePairCallback(String macAddress) {
		if (macAddress != null) {
			pairCallbacks.remove(macAddress);
		}
	}

	DevicePairWorker getPairWorker(String macAddress) {
		return macAddress == null ? null : pairWorkers.get(macAddress);
	}

	void updateStatus(ManagerStatus status, String reason) {
		if (statusListener != null) {
			statusListener.onStatusChange(this, status);
		}
	}

	void onUserInfoWritten(String macAddress, WriteSuccessMessage message) {
		PairCallback callback = getPairCallback(macAddress);
		if (callback != null) {
			callback.onDeviceConfigInfoSettingSuccess(message.getDeviceId(), message.getUserInfoType());
		}
	}
}
