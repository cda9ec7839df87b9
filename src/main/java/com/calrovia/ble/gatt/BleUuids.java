package com.calrovia.ble.gatt;

import java.util.UUID;

/**
 * Service, characteristic and descriptor UUIDs of the supported devices.
 */
public class BleUuids {

	private static UUID uuid16(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}

	/** Client characteristic configuration descriptor. */
	public static final UUID DESCRIPTOR_UUID = uuid16("2902");
	public static final UUID DEVICEINFO_SERVICE_UUID = uuid16("180a");

	/** A5 protocol: A501 indicate, A502 write, A503 notify. */
	public static final UUID PEDOMETER_SERVICE_UUID_A5 = uuid16("a500");
	public static final UUID PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID = uuid16("a502");

	/** WeChat AirSync service: FEC7 write, FEC8 indicate. */
	public static final UUID PEDOMETER_SERVICE_UUID_WECHAT = uuid16("fee7");
	public static final UUID PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID = uuid16("fec7");

	/** Call and message reminders. */
	public static final UUID PEDOMETER_ANCS_SERVICE_UUID = uuid16("a600");
	public static final UUID PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID = uuid16("a602");

	/** Command characteristic of the A2/A3 scales. */
	public static final UUID DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = uuid16("8a81");

	public static final UUID GENERIC_FAT_SERVICE_UUID = uuid16("181b");
	public static final UUID BLOOD_PRESSURE_SERVICE_UUID = uuid16("1810");

	/** Nordic DFU. */
	public static final UUID DEVICE_DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	public static final UUID DEVICE_DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	public static final UUID DEVICE_DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	/** Apollo MCU upgrade: A701 indicate, A702 write with response, A703 write without. */
	public static final UUID APOLLO_DEVICE_DFU_SERVICE_UUID = uuid16("a700");
	public static final UUID APOLLO_DEVICE_DFU_INDICATE_UUID = uuid16("a701");
	public static final UUID APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID = uuid16("a702");
	public static final UUID APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID = uuid16("a703");

	private BleUuids() {
	}
}
