/*
 * Tells which GATT services and characteristics the SDK handles, and picks a ProtocolType for a
 * device from the services it offers, through one lazily created shared instance.
 * isServiceSupported checks a fixed UUID set, while isCharacteristicSupported tests the 16-bit
 * short form of Bluetooth base UUIDs. findProtocol gathers UUIDs from a mixed list and checks them
 * in a fixed priority order before falling back to a per-UUID lookup.
 */
package com.calrovia.ble.d.scale;

import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.gatt.BleUuids;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The services and characteristics the SDK talks to, and the protocol a device speaks, found from
 * the services it offers.
 */
public class ProtocolRegistry {
	private static ProtocolRegistry instance;
	private final Set<UUID> services = new HashSet<UUID>(Arrays.asList(BleUuids.PEDOMETER_SERVICE_UUID_A5,
			BleUuids.PEDOMETER_SERVICE_UUID_WECHAT, BleUuids.PEDOMETER_ANCS_SERVICE_UUID, BleUuids.GENERIC_FAT_SERVICE_UUID,
			BleUuids.BLOOD_PRESSURE_SERVICE_UUID, BleUuids.DEVICE_DFU_SERVICE_UUID, BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID,
			BleUuids.DEVICEINFO_SERVICE_UUID));

	/**
	 * Synchronized so that two threads calling it at once cannot each create an instance.
	 */
	public static synchronized ProtocolRegistry getInstance() {
		if (instance == null) {
			instance = new ProtocolRegistry();
		}
		return instance;
	}

	public boolean isServiceSupported(UUID serviceUuid) {
		return serviceUuid != null && services.contains(serviceUuid);
	}

	/** The device-information strings (0x2a23 to 0x2a29), the battery level and the ANCS service's. */
	public boolean isCharacteristicSupported(UUID characteristicUuid) {
		if (characteristicUuid == null) {
			return false;
		}
		String uuid = characteristicUuid.toString();
		if (!uuid.endsWith("-0000-1000-8000-00805f9b34fb")) {
			return false;
		}
		// Characters 4 to 7 of the string form hold the 16-bit short UUID. For example,
		// 00002a25-0000-1000-8000-00805f9b34fb gives 0x2a25, which lies in 0x2a23..0x2a29, so the
		// result is true.
		int shortUuid = Integer.parseInt(uuid.substring(4, 8), 16);
		// The mask keeps the high byte. For example, 0xa602 & 0xff00 is 0xa600, so every 0xa6xx
		// characteristic passes.
		return (shortUuid >= 0x2a23 && shortUuid <= 0x2a29) || shortUuid == 0x2a19 || (shortUuid & 0xff00) == 0xa600;
	}

	/** services: UUIDs or BluetoothGattServices. UNKNOWN when none is one of the SDK's. */
	public ProtocolType findProtocol(List services) {
		Set<UUID> uuids = new HashSet<UUID>();
		if (services != null) {
			for (Object service : services) {
				if (service instanceof BluetoothGattService) {
					uuids.add(((BluetoothGattService) service).getUuid());
				} else if (service instanceof UUID) {
					uuids.add((UUID) service);
				}
			}
		}
		// Upgrade services win over protocol services. A device offering both a500 and a700 is
		// APOLLO_UPGRADE.
		if (uuids.contains(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
			return ProtocolType.APOLLO_UPGRADE;
		} else if (uuids.contains(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
			return ProtocolType.UPGRADE;
		} else if (uuids.contains(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
			return ProtocolType.A5;
		} else if (uuids.contains(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
			return uuids.contains(BleUuids.PEDOMETER_ANCS_SERVICE_UUID) ? ProtocolType.WECHAT_CALL_PEDOMETER : ProtocolType.WECHAT_PEDOMETER;
		}
		// This runs only when none of the four known services matched. The first UUID that
		// BleUtils maps to a known type wins, in the HashSet's iteration order.
		for (UUID uuid : uuids) {
			ProtocolType type = BleUtils.getProtocolTypeByUuid(uuid);
			if (type != null && type != ProtocolType.UNKNOWN) {
				return type;
			}
		}
		return ProtocolType.UNKNOWN;
	}
}
