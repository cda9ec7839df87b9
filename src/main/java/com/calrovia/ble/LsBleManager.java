/*
 * Acts as the single front door for scanning, pairing and data receiving, delegating each job to
 * its own singleton (BleScanner, CentreDevice, DeviceManager, PushManager). A volatile
 * ManagerStatus serialises the jobs: each start method checks it, sets it before delegating and
 * rolls it back if the delegate refuses. initialize must run before any other call, because it
 * prepares the delegates. Bluetooth on and off broadcasts arrive through BluetoothCallback and
 * cancel or resume whichever job is active.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.connection.ConnectionDetector;
import com.calrovia.ble.connection2.DeviceManager;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.pair.CentreDevice;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.scan.BleScanner;
import com.calrovia.ble.scan.ScanCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: search, pairing, data receiving and the settings pushed to the devices. One
 * job runs at a time, shown by {@link #getLsBleManagerStatus()}.
 */
public class LsBleManager {
	private static LsBleManager instance;
	private Context context;
	/**
	 * Read by other threads through getLsBleManagerStatus, hence volatile; only setManagerStatus
	 * writes it.
	 */
	private volatile ManagerStatus managerStatus = ManagerStatus.FREE;
	/**
	 * Set from the adapter in initialize and again when the ON broadcast arrives.
	 */
	int currentBluetoothState = BluetoothAdapter.STATE_OFF;
	final Map<String, OnDeviceUpgradeListener> mUpgradeListenerMap = new ConcurrentHashMap<String, OnDeviceUpgradeListener>();
	/**
	 * Given to BleAdapter as the receiver target; the adapter's broadcasts come back into the two
	 * handle methods at the end of the class.
	 */
	private final BluetoothCallback bluetoothCallback = new BluetoothCallback(this);
	/**
	 * Non-null exactly while the receiver is registered, so a repeated register or unregister call
	 * does nothing.
	 */
	private Context receiverContext;

	private LsBleManager() {
	}

	public static synchronized LsBleManager getInstance() {
		if (instance == null) {
			instance = new LsBleManager();
		}
		return instance;
	}

	public void initialize(Context ctx) {
		// Keeps the application context where there is one, so the long-lived singletons below
		// don't hold on to an activity.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		BleAdapter.getInstance().initialize(context);
		// BleAdapter is initialised on the line above because its enabled state is read here.
		currentBluetoothState = BleAdapter.getInstance().isBluetoothEnabled() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
		PushManager.getInstance().initialize(context);
		DeviceManager.getInstance().initialize(context);
		// CentreDevice gets a status listener over this manager, which gives it a way to report
		// pairing progress back into managerStatus.
		CentreDevice.getInstance().initialize(context, new ManagerStatusListener(this));
		BleScanner.getInstance().initialize(context);
		ConnectionDetector.getInstance().init(context);
	}

	public void registerBluetoothBroadcastReceiver(Context ctx) {
		if (receiverContext == null) {
			receiverContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			BleAdapter.getInstance().registerReceiver(receiverContext, bluetoothCallback);
		}
	}

	public void unregisterBluetoothBroadcastReceiver() {
		if (receiverContext != null) {
			BleAdapter.getInstance().unregisterReceiver(receiverContext);
			receiverContext = null;
		}
	}

	public boolean isSupportLowEnergy() {
		return BleAdapter.getInstance().isSupportLowEnergy();
	}

	public boolean isOpenBluetooth() {
		return BleAdapter.getInstance().isBluetoothEnabled();
	}

	public ManagerStatus getLsBleManagerStatus() {
		return managerStatus;
	}

	public void setManagerStatus(ManagerStatus status, String reason) {
		BleLog.log(this, "manager status " + managerStatus + " -> " + status + " (" + reason + ")", 3);
		managerStatus = status;
	}

	/**
	 * Refused with false when the callback is null, another job is running or Bluetooth is off.
	 */
	public boolean searchLsDevice(final SearchCallback callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
		if (callback == null || managerStatus != ManagerStatus.FREE || !isOpenBluetooth()) {
			return false;
		}
		// The status is claimed before the scan starts, so a second caller racing in sees
		// DEVICE_SEARCH and is refused.
		setManagerStatus(ManagerStatus.DEVICE_SEARCH, "search device");
		boolean started = BleScanner.getInstance().startSearch(deviceTypes, broadcastType, new ScanCallback() {
			@Override
			public void onDeviceFound(String broadcastId, LsDeviceInfo deviceInfo) {
				// Only the device info is forwarded; the broadcast id from the scanner is dropped.
				callback.onSearchResults(deviceInfo);
			}
		});
		// The rollback runs only if the status is still DEVICE_SEARCH, so it won't undo a change
		// that happened while the scanner was being started.
		if (!started && managerStatus == ManagerStatus.DEVICE_SEARCH) {
			setManagerStatus(ManagerStatus.FREE, "search request refused");
		}
		return started;
	}

	/**
	 * Always returns true. The scanner is told to stop in any state, but the status changes only
	 * from DEVICE_SEARCH, so a call made during pairing leaves DEVICE_PAIR alone.
	 */
	public boolean stopSearch() {
		BleScanner.getInstance().stopScan();
		if (managerStatus == ManagerStatus.DEVICE_SEARCH) {
			setManagerStatus(ManagerStatus.FREE, "stop search");
		}
		return true;
	}

	/**
	 * Refused on a null argument or when Bluetooth is off. A running search is stopped first, so
	 * pairing can start straight from a search, while pairing or data receiving already in
	 * progress makes it return false.
	 */
	public boolean pairingWithDevice(LsDeviceInfo deviceInfo, PairCallback callback) {
		if (deviceInfo == null || callback == null || !isOpenBluetooth()) {
			return false;
		}
		if (managerStatus == ManagerStatus.DEVICE_SEARCH) {
			stopSearch();
		}
		if (managerStatus != ManagerStatus.FREE) {
			return false;
		}
		setManagerStatus(ManagerStatus.DEVICE_PAIR, "pair device");
		if (!CentreDevice.getInstance().pairDevice(deviceInfo, callback)) {
			setManagerStatus(ManagerStatus.FREE, "pair request refused");
			return false;
		}
		return true;
	}

	public boolean bindDeviceUser(String macAddress, int userNumber, String userName) {
		return CentreDevice.getInstance().bindUser(macAddress, userNumber, userName);
	}

	public void setPedometerUserInfo(PedometerUserInfo userInfo) {
		PushManager.getInstance().setPedometerUserInfo(userInfo);
	}

	public void setProductUserInfo(WeightUserInfo userInfo) {
		PushManager.getInstance().setWeightUserInfo(userInfo);
	}

	public void setPedometerAlarmClock(PedometerAlarmClock alarmClock) {
		PushManager.getInstance().setPedometerAlarmClock(alarmClock);
	}

	public boolean addMeasureDevice(LsDeviceInfo deviceInfo) {
		return DeviceManager.getInstance().addMeasureDevice(deviceInfo);
	}

	public boolean deleteMeasureDevice(String deviceId) {
		return DeviceManager.getInstance().deleteMeasureDevice(deviceId);
	}

	/**
	 * Refused only during pairing. From a search it stops the scan first, and it can be called
	 * again while already receiving. The earlier status is kept so that a refusal puts it back:
	 * DATA_RECEIVE stays DATA_RECEIVE and FREE stays FREE.
	 */
	public boolean startDataReceiveService(ReceiveDataCallback callback) {
		if (callback == null || managerStatus == ManagerStatus.DEVICE_PAIR) {
			return false;
		}
		if (managerStatus == ManagerStatus.DEVICE_SEARCH) {
			stopSearch();
		}
		ManagerStatus previousStatus = managerStatus;
		setManagerStatus(ManagerStatus.DATA_RECEIVE, "start data receive");
		if (!DeviceManager.getInstance().startDataReceive(callback)) {
			setManagerStatus(previousStatus, "data receive request refused");
			return false;
		}
		return true;
	}

	/**
	 * Always returns true; the status is freed only if data receiving was the active job.
	 */
	public boolean stopDataReceiveService() {
		DeviceManager.getInstance().stopDataReceive();
		if (managerStatus == ManagerStatus.DATA_RECEIVE) {
			setManagerStatus(ManagerStatus.FREE, "stop data receive");
		}
		return true;
	}

	/** Bluetooth went off: a search or a pairing ends, data receiving waits for the adapter. */
	void handleBluetoothStateOffBroadcast(int state) {
		// Runs whatever the status is, since a scan may also belong to data receiving.
		BleScanner.getInstance().stopScan();
		if (managerStatus == ManagerStatus.DEVICE_SEARCH) {
			setManagerStatus(ManagerStatus.FREE, "bluetooth off");
		} else if (managerStatus == ManagerStatus.DEVICE_PAIR) {
			CentreDevice.getInstance().cancelPairing();
			setManagerStatus(ManagerStatus.FREE, "bluetooth off");
		} else if (managerStatus == ManagerStatus.DATA_RECEIVE) {
			// The status stays DATA_RECEIVE, so the ON handler below knows to restart receiving.
			DeviceManager.getInstance().cancelAllConnections();
		}
	}

	/** Bluetooth is back: data receiving resumes its scan. */
	void handleBluetoothStateOnBroadcast(int state) {
		// The state is recorded before any restart, so code called from the restart already sees
		// the new value.
		currentBluetoothState = state;
		if (managerStatus == ManagerStatus.DATA_RECEIVE) {
			DeviceManager.getInstance().restartDataReceive();
		}
	}
}
