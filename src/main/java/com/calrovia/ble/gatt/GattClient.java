/*
 * Wraps a single GATT connection: getGattCallback supplies the handler that fills gatt,
 * deviceAddress and services, and the public methods use these to enable indications or
 * notifications and to write characteristics. Callers must hand that callback to the Android
 * connect call, and every lookup fails until discovery succeeds, because findService scans only
 * the stored services list. Each operation checks its arguments, gatt, service and characteristic
 * in turn, returning false at the first gap, then returns the Android call's result, which says
 * only whether the request was started. Writes are also reported to ActionReporter under an event
 * type chosen by service and characteristic.
 */
package com.calrovia.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.d.scale.ProtocolRegistry;
import com.calrovia.ble.command.BleUtils;

import java.util.List;
import java.util.UUID;

/**
 * The client for GATT Connection.
 */
@SuppressLint("NewApi") public class GattClient {

	/**
	 * Registry singleton the handler consults to decide which services and characteristics go into
	 * the discovery queues.
	 */
	ProtocolRegistry uuidFilter;

	/**
	 * Null until a successful discovery; while null, findService returns null and every operation
	 * returns false.
	 */
	List<BluetoothGattService> services;

	/**
	 * 蓝牙数据通道{@link BluetoothGatt} .
	 */
	BluetoothGatt gatt;

	/**
	 * gatt连接的设备地址。
	 */
	String deviceAddress;

	/**
	 * SDK外部工具类回调;
	 */
	GattListener listener;

	/**
	 * Created with this client, so the handler writes back into these fields; there is one handler
	 * per client, returned by getGattCallback.
	 */
	private BluetoothGattCallback gattCallback = new GattCallbackHandler(this);

	/**
	 * 设置gatt的mac地址。
	 */
	String macAddress = null;

	/**
	 * The listener may be null; the handler and enableIndication check it before each call.
	 */
	public GattClient(GattListener listener) {
		this.listener = listener;
		uuidFilter = ProtocolRegistry.getInstance();
	}

	/**
	 * 根据服务的uuid查找蓝牙服务。
	 * 
	 * @param serviceUUID
	 *            the service uuid
	 * @return the bluetooth gatt service
	 */
	private BluetoothGattService findService(UUID serviceUUID) {
		// Linear scan returning the first service with an equal UUID.
		if (services != null) {
			for (BluetoothGattService service : services) {
				if (service.getUuid().equals(serviceUUID)) {
					return service;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the gatt callback.
	 * 
	 * @return the gatt callback
	 */
	public BluetoothGattCallback getGattCallback() {
		return gattCallback;
	}

	/**
	 * Sets the mac address.
	 * 
	 * @param macAddress
	 *            the new mac address
	 */
	public void setMacAddress(String macAddress) {
		// Null or empty input is ignored and keeps the previous value, so this can set the address
		// but never clear it.
		if (macAddress != null && macAddress.length() > 0) {
			this.macAddress = macAddress;
		}
	}

	/**
	 * 设置描述符的通知功能。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param characterUuid
	 *            the character uuid
	 * @param descriptorUuid
	 *            the descriptor uuid
	 * @return Whether it is set successfully,true is success.
	 */
	public boolean enableIndication(UUID serviceUuid, UUID characterUuid, UUID descriptorUuid) {

		boolean result = false;
		// Each check below returns false at its first failure, and most log a numbered message,
		// from 0 for no gatt to 3 for no descriptor.
		if (serviceUuid == null || characterUuid == null || descriptorUuid == null) {
			BleLog.log(this, "Failed to set indicat to descriptor，for null...", 1);
			return result;
		}

		if (gatt == null) {
			BleLog.log(this, "Failed to write descriptor 0 >>" + characterUuid, 1);
			return result;
		}

		BluetoothGattService service = findService(serviceUuid);
		if (service == null) {
			BleLog.log(this, "Failed to write descriptor 1>>" + characterUuid, 1);
			return result;
		}

		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
		if (characteristic == null) {
			BleLog.log(this, "Failed to write descriptor 2>>" + characterUuid, 1);
			return result;
		}

		// 如果没有对应的通道不可通知权限
		int prop = characteristic.getProperties();
		// Without PROPERTY_INDICATE the listener gets onDescriptorWritten(null, null) at once, the
		// same shape the handler sends when the descriptor is missing, while the method still
		// returns false.
		if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
			BleLog.log(this, "Error ! no indicat permission for characteristic-" + BleUtils.getShortUuid(characteristic.getUuid()), 1);
			if (listener != null) {
				listener.onDescriptorWritten(null, null);
			}
		} else {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
			if (descriptor != null) {
				// Only the descriptor is written here; the local Android notification setting is a
				// separate step through setCharacteristicNotify.
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				result = gatt.writeDescriptor(descriptor);
			} else {
				BleLog.log(this, "Failed to write descriptor 3>>" + characterUuid, 1);
			}
		}

		return result;
	}

	/**
	 * 设置描述符的通知功能。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param characterUuid
	 *            the character uuid
	 * @param descriptorUuid
	 *            the descriptor uuid
	 * @param enabled
	 *            the enabled
	 * @return Whether it is set successfully,true is success.
	 */
	public boolean setNotificationEnabled(UUID serviceUuid, UUID characterUuid, UUID descriptorUuid, boolean enabled) {

		boolean result = false;
		// Unlike enableIndication, no property bit is checked, and failures after this null check
		// return false without logging.
		if (serviceUuid == null || characterUuid == null || descriptorUuid == null) {
			BleLog.log(this, "Failed to set notify to descriptor，for null...", 1);
			return result;
		}

		if (gatt == null) {
			return result;
		}

		BluetoothGattService service = findService(serviceUuid);
		if (service == null) {
			return result;
		}

		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
		if (characteristic == null) {
			return result;
		}

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
		if (descriptor == null) {
			return result;
		}

		// enabled picks ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE; the result of the
		// descriptor write arrives later through onDescriptorWrite.
		if (enabled) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}

		result = gatt.writeDescriptor(descriptor);
		return result;
	}

	/**
	 * Sets the characteristic notify.
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param characterUuid
	 *            the character uuid
	 * @param enabled
	 *            the enabled
	 * @return true, if successful
	 */
	public boolean setCharacteristicNotify(UUID serviceUuid, UUID characterUuid, boolean enabled) {
		boolean result = false;
		if (serviceUuid == null || characterUuid == null) {
			BleLog.log(this, "Failed to set notify to characteristic,for null...", 1);
			return result;
		}

		if (gatt == null) {
			return result;
		}

		BluetoothGattService service = findService(serviceUuid);
		if (service == null) {
			return result;
		}

		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
		if (characteristic == null) {
			return result;
		}
		// This changes only the local Android setting and writes no descriptor, so no
		// onDescriptorWrite follows; pair it with setNotificationEnabled or enableIndication when
		// the descriptor must also be written.
		result = gatt.setCharacteristicNotification(characteristic, enabled);
		return result;
	}

	/**
	 * 通过通道发送数据，发送数据之后最终会回调{@link BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)}
	 * 。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param characterUuid
	 *            the character uuid
	 * @param data
	 *            要写入的数据
	 * @return Whether it is set successfully,true is success.
	 */
	public boolean writeCharacteristicWithoutResponse(UUID serviceUuid, UUID characterUuid, byte[] data) {
		boolean result = false;
		if (serviceUuid == null || characterUuid == null || data == null) {
			BleLog.log(this, "Failed to write value to characteristic,for null-", 1);
			return result;
		}

		if (gatt == null) {
			BleLog.log(this, "Failed to write command to characher 1", 1);
			return result;
		}

		BluetoothGattService service = findService(serviceUuid);
		if (service == null) {
			BleLog.log(this, "Failed to write command to characher 2", 1);
			return result;
		}

		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
		if (characteristic == null) {
			BleLog.log(this, "Failed to write command to characher 3", 1);
			return result;
		}

		String shortUuidCha = BleUtils.getShortUuid(characteristic.getUuid());
		// 如果没有对应的通道不可写权限
		int prop = characteristic.getProperties();
		// Either write bit is enough to pass; when neither is set the method logs and returns
		// false without writing.
		if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 && (prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
			BleLog.log(this, "Error ! no write permission for characteristic-" + shortUuidCha, 1);

		}
		else {
			
			// The write type is stored on the characteristic object itself, so it stays
			// no-response until writeCharacteristic sets it back to default.
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			characteristic.setValue(data);
			
			// True only means the write was started; completion comes through
			// onCharacteristicWrite.
			result = gatt.writeCharacteristic(characteristic);

			if (data != null) {

				// Writes to the pedometer ANCS service are reported as Write_Call_Msg; the two DFU
				// characteristics below return before any report or log, and all others are
				// reported as Write_Response with the suffix (NO).
				if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceUuid)) {
					ActionReporter.getInstance().report(deviceAddress, BleActionEventType.Write_Call_Msg, result, BleUtils.bytesToDashHex(data), shortUuidCha);
				}
				else {
					if (characterUuid.equals(BleUuids.DEVICE_DFU_PACKET_UUID)) {
						return result;
					}
					if (characterUuid.equals(BleUuids.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID)) {
						return result;
					}
					ActionReporter.getInstance().report(deviceAddress, BleActionEventType.Write_Response, result, BleUtils.bytesToDashHex(data), shortUuidCha + "(NO)");
				}
				BleLog.log(this, "write command to characteristic(" + BleUtils.getShortUuid(characterUuid) + "),length=" + data.length + ",source data=" + BleUtils.bytesToDashHex(data), 3);
			}
		}

		return result;
	}

	public BluetoothGatt getGatt() {
		return gatt;
	}

	/**
	 * 通过通道发送数据，发送数据之后最终会回调{@link BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)}
	 * 。
	 * 
	 * @param serviceUuid
	 *            the service uuid
	 * @param characterUuid
	 *            the character uuid
	 * @param data
	 *            要写入的数据
	 * @return Whether it is set successfully,true is success.
	 */
	public boolean writeCharacteristic(UUID serviceUuid, UUID characterUuid, byte[] data) {
		boolean result = false;
		if (serviceUuid == null || characterUuid == null || data == null) {
			BleLog.log(this, "Failed to write value to characteristic,for null-", 1);
			return result;
		}

		if (gatt == null) {
			BleLog.log(this, "Failed to write command to characher 1", 1);
			return result;
		}

		BluetoothGattService service = findService(serviceUuid);
		if (service == null) {
			BleLog.log(this, "Failed to write command to characher 2", 1);
			return result;
		}

		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
		if (characteristic == null) {
			BleLog.log(this, "Failed to write command to characher 3", 1);
			return result;
		}

		String shortUuidCha = BleUtils.getShortUuid(characteristic.getUuid());
		// 如果没有对应的通道不可写权限
		int prop = characteristic.getProperties();
		// Same permission test as the no-response variant: either write bit passes.
		if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 && (prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
			BleLog.log(this, "Error ! no write permission for characteristic-" + shortUuidCha, 1);

		} else {
			// Resets the write type that writeCharacteristicWithoutResponse may have left as
			// no-response, so this write asks for a response.
			characteristic.setWriteType(android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			characteristic.setValue(data);
			result = gatt.writeCharacteristic(characteristic);

			if (data != null) {
				// Unlike the no-response variant, every write is logged, DFU ones included, and
				// the log comes before the report.
				BleLog.log(this, "write command to characteristic(" + BleUtils.getShortUuid(characterUuid) + "),length=" + data.length + ",source data=" + BleUtils.bytesToDashHex(data), 3);
				// Only the DFU write-response characteristic is left out of reporting; other
				// writes are reported as Write_Call_Msg for the pedometer ANCS service and as
				// Write_Response for the rest.
				if (!BleUuids.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID.equals(characterUuid)) {
					if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceUuid)) {
						ActionReporter.getInstance().report(deviceAddress, BleActionEventType.Write_Call_Msg, result, BleUtils.bytesToDashHex(data), shortUuidCha);
					}
					else {
						ActionReporter.getInstance().report(deviceAddress, BleActionEventType.Write_Response, result, BleUtils.bytesToDashHex(data), shortUuidCha);
					}
				}
			}

		}
		return result;
	}

}
