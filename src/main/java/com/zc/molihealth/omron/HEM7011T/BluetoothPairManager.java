/*
 * Runs one pairing session at a time with a nearby device whose Bluetooth name equals EMPTY, and
 * serves incoming SPP connections from an already bonded one. startBonding() removes old matching
 * bonds, registers a receiver, starts discovery and arms a 60-second timeout. The receiver routes
 * adapter and device broadcasts to the on* handlers, which take the first matching device, bond it
 * and then run BondTask to connect and sync the clock off the main thread. Success and failure end
 * in onPairSucceeded() or onPairFailed(), which cancel the timeout, tell the BondListener and
 * reset the shared session fields through resetTask().
 */
package com.zc.molihealth.omron.HEM7011T;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothPairManager {
	/**
	 * Serves both as the Bluetooth name that every scan, bond and lookup here matches against and
	 * as the payload of error callbacks.
	 */
	public static final String EMPTY = "";
	private static BluetoothPairManager instance = null;

	private BluetoothPairManager(Context c) {
		context = c;
		adapter = BluetoothAdapter.getDefaultAdapter();
		handler = new Handler(c.getMainLooper());
	}

	// 同步方法，以免单例多线程环境下出现异常
	public static synchronized BluetoothPairManager getInstance(Context c) {
		// The first caller's context builds the adapter and a main-looper handler; later calls
		// only swap the context used to register and unregister the receiver.
		if (instance == null) {
			instance = new BluetoothPairManager(c);
		} else {
			instance.setContext(c);
		}

		return instance;
	}

	public void setContext(Context c) {
		context = c;
	}

	public void startBonding(BondListener listener) {
		// The listener must be set before unbondAll() below, which reports each unbond result to
		// it.
		this.listener = listener;
		if (!isEnabled()) {
			// 开启蓝牙；打开后 onAdapterStateChanged 再解除旧绑定并开始扫描
			adapter.enable();
			// Calling startDiscovery() now still registers the receiver and sets bonding, which is
			// what lets onAdapterStateChanged() react when the adapter comes on.
			unbondAll(null);
			startDiscovery();

		} else if (!bonding) { 
			unbondAll(null);
			startDiscovery();
		}else{
			Log.v(tag, "");
		}

	}

	// 停止搜索：还没发现设备时取消扫描和超时，之后不再回调
	public void stopBonding() {
		// Once a device has been found, stopping is ignored and the bond, timeout and BondTask run
		// to their normal end.
		if (bonding && device == null) {
			// No listener callback is made on this path; the timeout is removed so it cannot
			// report a failure later.
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
			cancelDiscovery();
			resetTask();
		}
	}

	/**
	 * Tries removeBond() on each bonded device named EMPTY and reports each result with GG_ID, so
	 * one call can produce several callbacks or none.
	 */
	public void unbondAll(Object GG_ID) {
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			// 只对空名字的设备进行操作
			if ("".equals(device.getName())) {
				BluetoothDeviceConnection con = new BluetoothDeviceConnection(device);
				boolean result = con.removeBond();
				if(result){
					Log.v(tag, "unbond succeed");
					listener.onBondSucceeded(GG_ID);
				}else{
					Log.v(tag, "unbond failed");
					listener.onBondFailed(GG_ID);
				}
			}
		}
	}

	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	public boolean isBluetoothOn() {
		return adapter.isEnabled();
	}

	private void startDiscovery() {
        Log.d(tag, "startDiscovery");
		if (adapter != null) {
			// The bonding flag keeps a second receiver registration and a second timeout from
			// being set up for the same session.
			if (!bonding) {
                Log.d(tag, "startDiscovery------------1");
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				context.registerReceiver(receiver, filter);

				adapter.startDiscovery();
				bonding = true;

				// set a task to cancel bonding in 60 seconds
				timeoutTask = new Runnable() {

					@Override
					public void run() {
						// The bonding check makes a timeout that fires after the session was reset
						// do nothing.
						if (bonding) {
							Log.v(tag, "60秒已到取消绑定");
							if (device != null) {
								device.disconnect();
							}

							onPairFailed();
							timeoutTask = null;
						}
					}
				};
				// Posted on the main-looper handler, so the timeout runs on the same thread as the
				// broadcast handlers and shares their fields without locking.
				handler.postDelayed(timeoutTask, 60000);
			}

		}
	}

	private boolean isDiscovering() {
		return adapter == null ? false : adapter.isDiscovering();
	}

	private void cancelDiscovery() {
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
	}

	public void unregister() {
		try {
			if (context != null) {
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread in accept() until a remote device connects on the SPP UUID, so it
	 * cannot run on the main thread. The listening method is reached by reflection. The server
	 * socket is kept in a field so closeServerSocket() from another thread can close it, which
	 * makes the blocked accept() throw; the catch then closes it and null is returned. On success
	 * the server socket stays open until closeServerSocket() is called.
	 */
	public BluetoothSocket acceptConnection() {
		BluetoothSocket socket = null;

		if (adapter != null) {
			UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			try {				
				Method listenMethod = BluetoothAdapter.class.getMethod(
						"listenUsingInsecureRfcommWithServiceRecord",
						String.class, UUID.class);
				serverSocket = (BluetoothServerSocket) listenMethod.invoke(
						adapter, adapter.getName(), sppUuid);
				socket = serverSocket.accept();
			} catch (Exception e) {
                e.printStackTrace();
				closeServerSocket();
			}
		}
		return socket;
	}

	public void closeServerSocket() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			} finally {
				serverSocket = null;
			}
		}
	}

	/**
	 * Ends a session: the timeout is removed, the listener is told, then resetTask() clears the
	 * fields and unregisters the receiver so startBonding() can begin a new session.
	 */
	private void onPairSucceeded() {
		Log.d(tag, "pair succeeded");
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
		listener.onBondStarted("");		
		resetTask();
	}

	private void onPairFailed() {
		Log.d(tag, "pair failed");
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
		// Error code 2 is the only code this class passes to onBondError().
		listener.onBondError(2, EMPTY);		
        resetTask();
	}

	/**
	 * Clearing bondTask and device lets the next session take a new device and start a new
	 * BondTask; unregister() stops further broadcasts from reaching the handlers.
	 */
	private void resetTask() {
        bonding = false;
		bondTask = null;
		device = null;
		bondAttempts = 0;
		unregister();
	}

	private void onAdapterStateChanged(int s) {
		// The adapter turning off during a session fails it at once.
		if (bonding && s == BluetoothAdapter.STATE_OFF) {
			onPairFailed();
		} else if (bonding && s == BluetoothAdapter.STATE_ON) {
			// enable() 是异步的：蓝牙打开后再解除旧绑定并开始扫描
			unbondAll(null);
			// startDiscovery() is bypassed here because bonding is already true and it would
			// return without scanning.
			adapter.startDiscovery();
		}
	}

	private void onDiscoveryStarted() {
        Log.d(tag, "scan start");
	}

	// 在蓝牙配对的流程中，当扫描结束时还没发现对应的设备，就标记为配对失败
	private void onDiscoveryFinished() {
        Log.d(tag, "scan finish");		
		// cancelDiscovery() in the found handlers also ends the scan, but device is already set by
		// then, so only a scan that found nothing fails the session.
		if (device == null) {
			onPairFailed();
		}else{
			Log.d(tag, "scan finish  m7081Device != null");
		}
	}

	private void onDeviceFound(BluetoothDevice d) {
		Log.d(tag, "found BT device: " + d.getName());
		if (d != null && EMPTY.equals(d.getName())) {
			// Only the first matching device of a session is taken; later ACTION_FOUND broadcasts
			// are ignored until resetTask() clears device.
			if (device == null) {
				device = new HemDevice(d);

				Log.d(tag, "");
				// Discovery is stopped before bonding starts 700 ms later.
				cancelDiscovery();
				if (device != null) {
					runBondWithDelay();
				}
			}
		}
	}

	/**
	 * Path used when SdkVersionHelper does not report above 17: there is no createBond() call, and
	 * BondTask starts right away, treating the connection itself as the pairing.
	 */
	private void onDeviceFoundLegacy(BluetoothDevice d) {
		Log.d(tag, "found BT device: " + d.getName());
		if (d != null && EMPTY.equals(d.getName())) {
			if (device == null) {
				device = new HemDevice(d);
				Log.d(tag, "");

				cancelDiscovery();

				if (device != null) {
					runLegacyBondWithDelay(d);
				}
			}

		}

	}

	private Context context;
	private Handler handler;
	private BluetoothAdapter adapter;
	private BondListener listener;
	private boolean bonding;
	private BondTask bondTask;
	private HemDevice device;
	private Runnable timeoutTask;
	private int bondAttempts;
	private BluetoothServerSocket serverSocket;
	private String tag = "BPManager";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The SDK check picks the path: handleApi17 bonds first and waits for the bond-state
			// broadcast, while handleLegacy ignores bond-state broadcasts and connects directly.
			boolean above = new SdkVersionHelper().isAboveSdk(17);
			if (above) {
				handleApi17(intent);
			} else {
				handleLegacy(intent);
			}
		}

		private void handleApi17(Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				int s = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				onAdapterStateChanged(s);

			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

				onDiscoveryStarted();

			} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {

				BluetoothDevice d = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (EMPTY.equals(d.getName())) {
					onDeviceFound(d);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

				onDiscoveryFinished();
			} else if (action
					.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice d = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (EMPTY.equals(d.getName())) {
					onBondStateChanged(d);
				}
			} else {
				Log.d(tag, "--------------onReceive------------------ " + action);
			}
		}

		private void handleLegacy(Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				int s = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				onAdapterStateChanged(s);

			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

				onDiscoveryStarted();

			} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {

				BluetoothDevice d = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (EMPTY.equals(d.getName())) {
					onDeviceFoundLegacy(d);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

				onDiscoveryFinished();
			} else {
				Log.d(tag, "--------------onReceive------------------ " + action);
			}
		}

	};
    private void onBondStateChanged(BluetoothDevice bd) {
        String deviceName = bd.getName();
		int state = bd.getBondState();
		Log.d(tag, deviceName + " status changed to " + state);

		// Only bond-state broadcasts for devices named EMPTY get here, because the receiver
		// filters them first.
		if (bd != null && EMPTY.equals(deviceName)) {
			if (state == BluetoothDevice.BOND_BONDED) {
                Log.d(tag, "onDeviceBondStatusChanged -------------2");
				// The null check keeps repeated BOND_BONDED broadcasts from starting a second
				// BondTask in one session.
				if (bondTask == null) {
					bondTask = new BondTask();
					// 启动配对线程
                    Log.d(tag, "start pairing");
					bondTask.execute();
				}
			} else {

				// A drop to BOND_NONE fails the session only after an earlier broadcast. For
				// example, BOND_BONDING moves the count from 0 to 1, so a following BOND_NONE
				// fails it, while a BOND_NONE that arrives first is ignored.
				if (bondAttempts > 0 && state == BluetoothDevice.BOND_NONE) {
                    Log.d(tag, "onDeviceBondStatusChanged -------------3");
					onPairFailed();
				}
				else if(state==BluetoothDevice.BOND_BONDING){
                    Log.d(tag, "onDeviceBondStatusChanged ----蓝牙正在绑定------4");
				}else{
                    Log.d(tag, "onDeviceBondStatusChanged ----蓝牙正在绑定------00000000000");
				}
			}
		}

		Log.d(tag, "onDeviceBondStatusChanged -------------5");
		// Counted after the checks, so each broadcast only sees the increments of the broadcasts
		// before it.
		bondAttempts++;
	}

	/**
	 * 检测系统是否已有绑定设备
	 */
	public boolean hasBondedDevice(String name) {
		// Reads the system's bonded set through the default adapter, independent of any session
		// state; the first device whose name equals the argument ends the search.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			if (devices != null && devices.size() > 0) {
				Iterator<BluetoothDevice> iter = devices.iterator();
				BluetoothDevice device = null;
				while (iter.hasNext()) {
					device = iter.next();
					if (name.equals(device.getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

    public String getBondedAddress(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null && devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    if (name.equals(device.getName())) {
                        String address = device.getAddress();
						Log.v(tag, address);
						return address;
                    }
                }
            }
        }
        // EMPTY is returned when no bonded device matches.
        return EMPTY;
    }

	public boolean hasEmptyNamedBondedDevice() {
		return hasBondedDevice(EMPTY);
	}

	/**
	 * Connects and syncs the clock off the main thread; onPostExecute() runs back on the main
	 * thread, where the end handlers touch the shared fields.
	 */
	private class BondTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bondResult = false;
			// 超时或失败会在主线程把 device 置空，这里只用开始时的那一个
			HemDevice device = BluetoothPairManager.this.device;
			if (device != null) {
				// A failed connect skips syncAndFinish() and ends in onPairFailed().
				if (device.connectAndVerify()) {
					Log.v(tag, " 7081 Device pair succeed");
					bondResult = device.syncAndFinish();

				} else {
					Log.v(tag, " 7081 Device pair failed");	
				}
			} else {
				Log.v(tag, " 7081 Device is null");	
			}

			return bondResult;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			if (b) {
				onPairSucceeded();
			} else {
				onPairFailed();
			}
		}

	}

	private void runBondWithDelay() {
		// 延时
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(tag, "开始继续绑定");
				bonding = true;
				// A false createBond() fails at once; a true one leaves the rest to the
				// BOND_BONDED broadcast handled in onBondStateChanged().
				if (!device.createBond()) {
					Log.v(tag, "m7081Device.bond  执行失败");
					onPairFailed();
				}

			}
		}, 700);
	}

	private void runLegacyBondWithDelay(BluetoothDevice d) {
		// 延时
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(tag, "开始继续绑定");
				// The delayed task only sets bonding again; the pairing work below does not wait
				// for it.
				bonding = true;
			}
		}, 700);

		if (d != null && EMPTY.equals(d.getName())) {
			Log.d(tag, "onDeviceBondStatusChanged -------------2");
			// Same guard as in onBondStateChanged(): one BondTask per session.
			if (bondTask == null) {
				bondTask = new BondTask();
				// 启动配对线程
				Log.d(tag, "start pairing");
				bondTask.execute();
			}
			Log.d(tag, "onDeviceBondStatusChanged -------------5");
			bondAttempts++;
		}
	}
}
