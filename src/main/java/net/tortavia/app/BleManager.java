/*
 * Holds one GATT connection to a serial-style BLE module and also serves as its callback. connect
 * drops any earlier link, opens a new one and arms a 10-second timeout. When services are found,
 * it takes the serial characteristic, enables notifications and marks itself connected. Incoming
 * bytes, finished writes and state changes reach the screens as broadcasts named by the prefix
 * plus an _ACTION_ suffix; sendBytes writes to the same characteristic.
 */
package net.tortavia.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 蓝牙串口模块 (血压计) 的连接: 连上后订阅串口特征, 收到的字节, 写完, 连上, 断开与连接超时都以广播
 * (BLEBP_ACTION_RECVDATA 等, 数据在 "data") 通知界面.
 */
public class BleManager extends BluetoothGattCallback {

	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor, written to make the device push
	 * notifications.
	 */
	static final UUID NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final long CONNECT_TIMEOUT = 10000;

	private final Context context;
	/**
	 * With the default "BLEBP" the actions become BLEBP_ACTION_CONNECTED and so on; the protected
	 * constructor allows another prefix.
	 */
	private final String prefix;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic serial;
	/**
	 * Becomes true only after service discovery finds the serial characteristic, not when the link
	 * itself comes up.
	 */
	private boolean connected;

	public BleManager(Context context) {
		this(context, "BLEBP");
	}

	protected BleManager(Context context, String prefix) {
		this.context = context.getApplicationContext();
		this.prefix = prefix;
	}

	public boolean isConnected() {
		return connected;
	}

	/** 连接 address 的设备; 10 秒内连不上则报超时 */
	public void connect(String address) {
		// Also cancels any timeout still pending from an earlier connect.
		disconnect();
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			// A missing or disabled adapter sends the same timeout broadcast, so screens handle
			// both cases alike.
			broadcast("_ACTION_CONNECTTIMEOUT", null);
			return;
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// autoConnect false makes a direct connection attempt.
		gatt = device.connectGatt(context, false, this);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A link that comes up but lacks the serial characteristic also counts as a
				// timeout here.
				if (!connected) {
					disconnect();
					broadcast("_ACTION_CONNECTTIMEOUT", null);
				}
			}
		}, CONNECT_TIMEOUT);
	}

	public void disconnect() {
		// Clears every pending callback on this handler, here only the connect timeout.
		handler.removeCallbacksAndMessages(null);
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		serial = null;
		connected = false;
	}

	/** 发给设备 */
	public boolean sendBytes(byte[] data) {
		// false until discovery has found the characteristic; true means only that the write was
		// queued, and completion arrives as _ACTION_WRITEOK.
		if (gatt == null || serial == null) {
			return false;
		}
		serial.setValue(data);
		return gatt.writeCharacteristic(serial);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// Discovery continues in onServicesDiscovered.
			g.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			g.close();
			// Fields are cleared only for the current connection, so a late disconnect from an
			// earlier gatt leaves a newer one intact.
			if (g == gatt) {
				gatt = null;
				serial = null;
			}
			connected = false;
			broadcast("_ACTION_DISCONNECTED", null);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		BluetoothGattService service = g.getService(SERVICE);
		// A device without the service or characteristic stays unconnected, with nothing broadcast
		// until the timeout fires.
		serial = service == null ? null : service.getCharacteristic(SERIAL);
		if (serial == null) {
			return;
		}
		// Enables notifications on this side; the descriptor write below asks the device to send
		// them.
		g.setCharacteristicNotification(serial, true);
		BluetoothGattDescriptor descriptor = serial.getDescriptor(NOTIFY);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(descriptor);
		}
		connected = true;
		broadcast("_ACTION_CONNECTED", null);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
		// The received bytes go out under "data".
		broadcast("_ACTION_RECVDATA", characteristic.getValue());
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
		// Reports completion of a sendBytes write.
		broadcast("_ACTION_WRITEOK", null);
	}

	private void broadcast(String action, byte[] data) {
		Intent intent = new Intent(prefix + action);
		if (data != null) {
			// The "data" extra is present only when bytes are given.
			intent.putExtra("data", data);
		}
		context.sendBroadcast(intent);
	}
}
