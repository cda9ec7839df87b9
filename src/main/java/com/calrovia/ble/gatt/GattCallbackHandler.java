/*
 * Turns Android GATT callbacks for one GattClient into calls on that client's listener. Along the
 * way it writes the client's package-private gatt, deviceAddress and services fields, which
 * GattClient's operations then look up. Connection changes are sorted into connected, normal
 * disconnect and lost. Service discovery walks every service, characteristic and descriptor to
 * build the queues the listener receives, and data events pass payloads on with their service and
 * characteristic UUIDs. Every listener call is guarded, so with a null listener events are only
 * logged and reported.
 */
package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.command.BleUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The handler for characteristic callback.
 * 
 */
class GattCallbackHandler extends BluetoothGattCallback {

	/**
	 * Shared with the owning GattClient, whose fields this handler writes; GattClient builds the
	 * handler by passing itself, so both refer to the same object.
	 */
	final GattClient client;

	GattCallbackHandler(GattClient client) {
		this.client = client;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.bluetooth.BluetoothGattCallback#onCharacteristicChanged(android
	 * .bluetooth.BluetoothGatt,
	 * android.bluetooth.BluetoothGattCharacteristic)
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		byte[] data = characteristic.getValue();
		UUID cUuid = characteristic.getUuid();
		UUID sUuid = characteristic.getService().getUuid();
		// A null or empty value ends here, so nothing is reported, logged or delivered for it.
		if (data == null || data.length <= 0) {
			return;
		}

		if (data != null && data.length > 0) {
			String value = BleUtils.bytesToDashHex(data);
			// Notifications on the DFU indicate characteristic skip the action report, but are
			// still logged and passed to the listener below.
			if (!cUuid.equals(BleUuids.APOLLO_DEVICE_DFU_INDICATE_UUID)) {
				ActionReporter.getInstance().report(client.deviceAddress, BleActionEventType.Receive_Data, true, value, BleUtils.getShortUuid(cUuid));
			}
		}

		BleLog.log(this, "undate value from characteristic(" + BleUtils.getShortUuid(cUuid) + "),length=" + data.length + ",source data=" + BleUtils.bytesToDashHex(data), 3);

		// 通道数据
		if (client.listener != null) {
			client.listener.onCharacteristicChanged(sUuid, cUuid, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.bluetooth.BluetoothGattCallback#onCharacteristicRead(android.bluetooth
	 * .BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] data = characteristic.getValue();
		UUID cUuid = characteristic.getUuid();
		UUID sUuid = characteristic.getService().getUuid();
		// The read status is not examined: any non-empty value is logged and forwarded, and an
		// empty one produces no listener call at all.
		if (data == null || data.length <= 0) {
			return;
		}
		BleLog.log(this, "onCharacteristicRead (" + BleUtils.getShortUuid(cUuid) + "),data=" + BleUtils.bytesToDashHex(data), 3);
		if (client.listener != null) {
			client.listener.onCharacteristicRead(sUuid, cUuid, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android
	 * .bluetooth.BluetoothGatt,
	 * android.bluetooth.BluetoothGattCharacteristic, int)
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] data = characteristic.getValue();
		UUID cUuid = characteristic.getUuid();
		UUID sUuid = characteristic.getService().getUuid();
		// Unlike read and change, this forwards whatever the status, even when the value is null
		// or empty.
		if (client.listener != null) {
			client.listener.onCharacteristicWritten(sUuid, cUuid, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android
	 * .bluetooth.BluetoothGatt, int, int)
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int oldStatus, int newStatus) {
		// Per BluetoothGattCallback, oldStatus is the operation status and newStatus the new
		// connection state. The client keeps whatever gatt arrives here, on disconnects as well as
		// connects.
		client.gatt = gatt;
		String mac = "unknown";

		if (gatt != null && gatt.getDevice() != null) {
			mac = gatt.getDevice().getAddress();
			client.deviceAddress = gatt.getDevice().getAddress();
		}

		String msg = "oldStatus:" + oldStatus + "," + "newStatus:" + newStatus;
		// A MAC set through GattClient.setMacAddress wins over the address read from the device,
		// and that address falls back to unknown when gatt or its device is null.
		if (client.macAddress != null) {
			ActionReporter.getInstance().report(client.macAddress, BleActionEventType.Connect_State_Change, true, msg, null);
		}
		else {
			ActionReporter.getInstance().report(mac, BleActionEventType.Connect_State_Change, true, msg, null);
		}

		BleLog.log(this, "obj>>" + gatt + ">>connection status changes," + msg + ",mac:" + mac, 3);
		// 连接成功
		if (oldStatus == BluetoothGatt.GATT_SUCCESS && newStatus == BluetoothGatt.STATE_CONNECTED) {
			// Reached only for status GATT_SUCCESS (0) with STATE_CONNECTED (2).
			BleLog.log(this, "success to connect gatt...", 1);
			if (client.listener != null) {
				client.listener.onConnected(gatt, oldStatus, newStatus);
			}

		} else if (oldStatus == BluetoothGatt.GATT_SUCCESS && newStatus == BluetoothGatt.STATE_DISCONNECTED) {
			// 连接断开，正常断开
			BleLog.log(this, "Disconnect of device,normally...", 1);
			// Status GATT_SUCCESS with STATE_DISCONNECTED counts as a normal disconnect.
			if (client.listener != null) {
				client.listener.onDisconnected(gatt, oldStatus, newStatus);
			}
		} else {
			// 连接异常断开
			BleLog.log(this, "Disconnct of device,abnormality....", 1);
			// Every other pair lands here, for example a non-zero status with STATE_DISCONNECTED,
			// and also a success status paired with STATE_CONNECTING or STATE_DISCONNECTING.
			if (client.listener != null) {
				client.listener.onConnectionLost(gatt, oldStatus, newStatus);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth
	 * .BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
	 */
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Both UUIDs stay null when the descriptor, its characteristic or its service is missing,
		// and the write status is not passed on, so the listener gets no success or failure signal
		// from this callback.
		UUID serviceUuid = null, characterUuid = null;

		if (client.listener != null) {
			if (descriptor != null && descriptor.getCharacteristic() != null) {

				characterUuid = descriptor.getCharacteristic().getUuid();
				if (descriptor.getCharacteristic().getService() != null) {
					serviceUuid = descriptor.getCharacteristic().getService().getUuid();
				}

			}
			client.listener.onDescriptorWritten(serviceUuid, characterUuid);
		}

	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		// RSSI and reliable-write results are only written to the Android log under the dev-test
		// tag; no listener method is called for them.
		Log.e("dev-test", "Gatt call back >> onReadRemoteRssi ,rssi=" + rssi + "; status=" + status + "; gattObj=" + gatt.toString());

	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		Log.e("dev-test", "Gatt call back >> onReliableWriteCompleted ,status=" + status + "; gattObj=" + gatt.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth
	 * .BluetoothGatt, int)
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

		// 发现通道
		if (gatt == null || status != BluetoothGatt.GATT_SUCCESS) {
			// On failure neither client.gatt nor client.services is touched, so any earlier values
			// stay in place.
			ActionReporter.getInstance().report(client.deviceAddress, BleActionEventType.Discover_Service, false, null, null);
			BleLog.log(this, "Error，failed to discover gatt services...", 1);
			if (client.listener != null) {
				client.listener.onServicesDiscoveryFailed();
			}
			return;
		}

		client.gatt = gatt;
		boolean isServiceAvailable = false;

		// Gets an entry for each descriptor equal to BleUuids.DESCRIPTOR_UUID in a service the
		// registry supports; it goes to the listener together with serviceUuids.
		Queue<GattCharacteristicInfo> descriptorQueue = new LinkedList<GattCharacteristicInfo>();

		// Gets readable characteristics that the registry supports, kept only from the device
		// information service and the pedometer ANCS service.
		Queue<GattCharacteristicInfo> characterUUIDQueue = new LinkedList<GattCharacteristicInfo>();
		// Gets the service UUID once per matching descriptor, so duplicates are possible: a
		// supported service with two characteristics that each carry DESCRIPTOR_UUID appears
		// twice.
		List serviceUuids = new ArrayList();
		for (BluetoothGattService service : gatt.getServices()) {
			BleLog.log(this, "service uuid-" + BleUtils.getShortUuid(service.getUuid()), 2);

			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

				// This characteristic check and the service check below are independent: a
				// characteristic can be queued for reading even if its service fails
				// isServiceSupported, and the reverse also holds.
				if (client.uuidFilter.isCharacteristicSupported(characteristic.getUuid())) {
					if (service.getUuid().equals(BleUuids.DEVICEINFO_SERVICE_UUID)) {
						// Only characteristics with the PROPERTY_READ bit set are queued; a
						// notify-only characteristic in these services is skipped.
						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
							GattCharacteristicInfo infoCharacteristic = new GattCharacteristicInfo();
							infoCharacteristic.setServiceUuid(service.getUuid());
							infoCharacteristic.setCharacteristicUuid(characteristic.getUuid());
							characterUUIDQueue.add(infoCharacteristic);
						}
					}
					else if (service.getUuid().equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
							GattCharacteristicInfo infoCharacteristic = new GattCharacteristicInfo();
							infoCharacteristic.setServiceUuid(service.getUuid());
							infoCharacteristic.setCharacteristicUuid(characteristic.getUuid());
							characterUUIDQueue.add(infoCharacteristic);
						}
					}
				}
				BleLog.log(this, "characteristic uuid-" + BleUtils.getShortUuid(characteristic.getUuid()), 2);
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				for (BluetoothGattDescriptor descriptor : descriptors) {
					BleLog.log(this, "descriptor uuid-" + BleUtils.getShortUuid(descriptor.getUuid()), 2);

					// This filter runs for each descriptor of the characteristic, but
					// isServiceAvailable below is set for every descriptor whether or not it
					// passes.
					if (client.uuidFilter.isServiceSupported(service.getUuid())) {
						if (descriptor.getUuid().equals(BleUuids.DESCRIPTOR_UUID)) {
							serviceUuids.add(service.getUuid());
							GattCharacteristicInfo info = new GattCharacteristicInfo();
							info.setServiceUuid(service.getUuid());
							info.setCharacteristicUuid(characteristic.getUuid());
							info.setDescriptorUuid(descriptor.getUuid());
							descriptorQueue.add(info);
						}
					}
					// 发现任一描述符即视为服务可用
					isServiceAvailable = true;
				}
			}
		}

		// 初始化成功
		if (isServiceAvailable) {
			// Because the flag depends on any descriptor at all, a device whose characteristics
			// have no descriptors fails here even if characterUUIDQueue was filled. Services are
			// stored only on success, and GattClient.findService searches only this list.
			client.services = gatt.getServices();

			// The description is built from a separate copy, so descriptorQueue itself is passed
			// to the listener without going through BleUtils.
			Queue<GattCharacteristicInfo> queue = new LinkedList<GattCharacteristicInfo>();
			queue.addAll(descriptorQueue);
			String serviceInfo = BleUtils.describeServicesAndCharacteristics(queue);
			ActionReporter.getInstance().report(client.deviceAddress, BleActionEventType.Discover_Service, true, serviceInfo, null);
			BleLog.log(this, "successfully discovered gatt services...", 3);
			// The adapter receives the gatt before the listener hears of success.
			BleAdapter.getInstance().setGatt(client.gatt);
			if (client.listener != null) {
				client.listener.onServicesDiscovered(serviceUuids, descriptorQueue, characterUUIDQueue);
			}

		} else {
			// 初始化失败
			ActionReporter.getInstance().report(client.deviceAddress, BleActionEventType.Discover_Service, false, null, null);
			BleLog.log(this, "Error,failed to discovered gatt services,try again ...", 3);
			if (client.listener != null) {
				client.listener.onServicesDiscoveryFailed();
			}
		}
	}

}
