/*
 * Runs one BLE scan job at a time on its own handler thread and turns raw advertisements into
 * LsDeviceInfo for that job's ScanCallback. startScan and stopScan hold the instance lock while
 * they set the callback, mode and retry counters. Both call prepareScan to cancel the two delayed
 * runnables first. deliverScanBroadcast decodes each advertisement with parseScanResult and, in
 * search mode, applies the device-type and pairing filters before it calls the callback. startScan
 * calls initialize, so the handler exists before its first message is sent.
 */
package com.calrovia.ble.scan;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.bluetooth.BaseScanCallback;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.connection.StabilityCallback;
import com.calrovia.ble.log.BaseLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Scan windows of 15 s with 10 s pauses. Each advertisement becomes an {@link LsDeviceInfo} handed
 * to the {@link ScanCallback}. scanMode null is a user search, filtered by device type and
 * broadcast type.
 * <p>
 * Advertisement: the device's service UUID gives the protocol, the local name the device name;
 * manufacturer data (AD type 0xFF) after its 2-byte company id holds the device type code, a flag
 * byte (bit 0: waiting to pair) and the 4-byte broadcast id. Without it the broadcast id is the
 * MAC without colons.
 */
public class BleScanner extends BaseLogger {
	private static BleScanner instance;
	Handler handler;
	ScanMode scanMode;
	/**
	 * Volatile because stopScan clears it while results may still be delivered;
	 * deliverScanBroadcast reads it once into a local, so the null check and the call see the same
	 * callback.
	 */
	volatile ScanCallback scanCallback;
	int scanState;
	int retryCount;
	boolean isCancel;
	String targetMac;
	List<String> macList = new ArrayList<String>();
	final StabilityCallback stabilityListener = new ScanStateListener(this);
	final Runnable scanTimeoutRunnable = new StopScanRunnable(this);
	final Runnable stopScanRunnable = new RestartScanTask(this);
	final BaseScanCallback leScanCallback = new ScanResultListener(this);
	private List<DeviceType> deviceTypes;
	private BroadcastType broadcastType;

	private BleScanner() {
	}

	public static synchronized BleScanner getInstance() {
		if (instance == null) {
			instance = new BleScanner();
		}
		return instance;
	}

	/**
	 * Creates the handler thread only on the first call; later calls reuse the same looper.
	 */
	public synchronized void initialize(Context context) {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("BleScanner");
			thread.start();
			handler = new ScanHandler(this, thread.getLooper());
		}
	}

	/** Starts a scan for this job; a running scan is replaced. */
	public synchronized boolean startScan(ScanMode mode, ScanCallback callback) {
		// Returns false and leaves any running scan untouched when there is no callback or
		// Bluetooth is off.
		if (callback == null || !BleAdapter.getInstance().isBluetoothEnabled()) {
			return false;
		}
		initialize(null);
		// Cancels the previous job's delayed runnables before its state is overwritten, so they
		// cannot act on the new job.
		prepareScan();
		scanMode = mode;
		scanCallback = callback;
		scanState = 0;
		retryCount = 0;
		Message message = handler.obtainMessage();
		message.arg1 = 1;
		handler.sendMessage(message);
		return true;
	}

	public boolean startSearch(List<DeviceType> types, BroadcastType broadcast, ScanCallback callback) {
		deviceTypes = types;
		broadcastType = broadcast;
		return startScan(null, callback);
	}

	/** Ends the scan; the job's callback hears onScanFinished once. */
	public synchronized void stopScan() {
		// Taking the callback and clearing it first means results that arrive afterwards are
		// dropped, and only the job that was running hears onScanFinished. A second call finds
		// null and notifies no one.
		ScanCallback callback = scanCallback;
		scanCallback = null;
		isCancel = false;
		scanState = 0;
		retryCount = 0;
		prepareScan();
		BleAdapter.getInstance().stopScan();
		if (callback != null) {
			callback.onScanFinished();
		}
	}

	void prepareScan() {
		if (handler != null) {
			handler.removeCallbacks(scanTimeoutRunnable);
			handler.removeCallbacks(stopScanRunnable);
		}
	}

	boolean isScanFinished() {
		return retryCount >= 2;
	}

	public void removeScanDevice(String macAddress) {
		if (macList != null && macAddress != null) {
			macList.remove(macAddress);
		}
	}

	void deliverScanBroadcast(BleScanResults result) {
		ScanCallback callback = scanCallback;
		LsDeviceInfo device = parseScanResult(result);
		if (callback == null || device == null) {
			return;
		}
		if (scanMode == null) {
			// Search mode only. An unmatched type code becomes UNKNOWN and passes only if
			// deviceTypes contains UNKNOWN; a null list lets every type through.
			if (deviceTypes != null && !deviceTypes.contains(deviceTypeOf(device.getDeviceType()))) {
				return;
			}
			// PAIR keeps only devices whose pair flag is 1 and NORMAL only the rest; any other
			// broadcastType, including null, keeps both.
			if (broadcastType == BroadcastType.PAIR && device.getPairStatus() != 1 || broadcastType == BroadcastType.NORMAL && device.getPairStatus() == 1) {
				return;
			}
		}
		callback.onScanResult(result);
		callback.onDeviceFound(device.getMacAddress(), device);
	}

	/** The device an advertisement describes, or null when it is not one of the SDK's devices. */
	public static LsDeviceInfo parseScanResult(BleScanResults result) {
		byte[] record = result.getScanRecord();
		if (record == null || result.getAddress() == null) {
			return null;
		}
		String name = result.getName();
		ProtocolType protocol = null;
		List<String> uuids = new ArrayList<String>();
		byte[] manufacturer = null;
		int i = 0;
		// Each AD structure is a length byte followed by a type byte and length-1 data bytes. A
		// zero length or one that runs past the record ends the walk, so trailing zero padding is
		// skipped.
		while (i < record.length) {
			int length = record[i] & 0xff;
			if (length == 0 || i + 1 + length > record.length) {
				break;
			}
			int type = record[i + 1] & 0xff;
			int start = i + 2;
			int end = i + 1 + length;
			// The complete or shortened local name is used only when the scan result carried no
			// name.
			if (type == 0x08 || type == 0x09) {
				if (name == null || name.length() == 0) {
					name = new String(record, start, end - start, java.nio.charset.Charset.forName("UTF-8"));
				}
			} else if (type == 0x02 || type == 0x03) {
				for (int j = start; j + 1 < end; j += 2) {
					// 16-bit UUIDs are little-endian and placed into the Bluetooth base UUID, e.g.
					// bytes 0x0D 0x18 give 0000180d-0000-1000-8000-00805f9b34fb.
					int shortUuid = (record[j] & 0xff) | ((record[j + 1] & 0xff) << 8);
					uuids.add(String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
				}
			} else if (type == 0x06 || type == 0x07) {
				for (int j = start; j + 15 < end; j += 16) {
					long msb = 0, lsb = 0;
					// 128-bit UUIDs are little-endian too: the first eight bytes form the low half
					// and the next eight the high half.
					for (int k = 0; k < 8; k++) {
						lsb |= (record[j + k] & 0xffL) << (8 * k);
						msb |= (record[j + 8 + k] & 0xffL) << (8 * k);
					}
					uuids.add(new UUID(msb, lsb).toString());
				}
			} else if (type == 0xff && end - start >= 2) {
				// Only the bytes after the 2-byte company id are kept, and a later 0xFF structure
				// replaces an earlier one.
				manufacturer = new byte[end - start - 2];
				System.arraycopy(record, start + 2, manufacturer, 0, manufacturer.length);
			}
			i = end;
		}
		for (String uuid : uuids) {
			// The first UUID that maps to a known protocol is kept; later UUIDs cannot replace it.
			if (protocol == null || protocol == ProtocolType.UNKNOWN) {
				protocol = BleUtils.getProtocolTypeByUuid(UUID.fromString(uuid));
			}
		}
		if (protocol == null || protocol == ProtocolType.UNKNOWN) {
			return null;
		}
		LsDeviceInfo device = new LsDeviceInfo();
		device.setMacAddress(result.getAddress());
		device.setDeviceName(name);
		device.setRssi(result.getRssi());
		device.setProtocolType(protocol.toString());
		device.setServiceUuid(uuids);
		// Six bytes hold the type code, the flag byte and the four id bytes. E.g. 05 01 AA BB CC
		// DD gives type "05", pair status 1 and id AABBCCDD.
		if (manufacturer != null && manufacturer.length >= 6) {
			device.setDeviceType(String.format(Locale.US, "%02X", manufacturer[0] & 0xff));
			device.setPairStatus(manufacturer[1] & 0x01);
			byte[] id = new byte[4];
			System.arraycopy(manufacturer, 2, id, 0, 4);
			device.setBroadcastID(BleUtils.bytesToHex(id).toUpperCase(Locale.US));
		} else {
			device.setDeviceType(deviceTypeOf(protocol));
			device.setBroadcastID(result.getAddress().replace(":", ""));
		}
		return device;
	}

	/**
	 * A null or unmatched code gives UNKNOWN.
	 */
	static DeviceType deviceTypeOf(String code) {
		for (DeviceType type : DeviceType.values()) {
			if (type.getValue().equals(code)) {
				return type;
			}
		}
		return DeviceType.UNKNOWN;
	}

	/**
	 * Any protocol not listed maps to the weight scale code.
	 */
	static String deviceTypeOf(ProtocolType protocol) {
		switch (protocol) {
		case A5:
		case WECHAT_PEDOMETER:
		case WECHAT_CALL_PEDOMETER:
			return DeviceType.PEDOMETER.getValue();
		case WECHAT_WEIGHT_SCALE:
		case GENERIC_FAT:
			return DeviceType.FAT_SCALE.getValue();
		case KITCHEN_PROTOCOL:
			return DeviceType.KITCHEN_SCALE.getValue();
		case BLOOD_PRESSURE_COMMAND_START_PROTOCOL:
			return DeviceType.SPHYGMOMANOMETER.getValue();
		default:
			return DeviceType.WEIGHT_SCALE.getValue();
		}
	}
}
