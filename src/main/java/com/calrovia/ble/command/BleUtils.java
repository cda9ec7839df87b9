package com.calrovia.ble.command;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneBrand;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.GattCharacteristicInfo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Static helpers of the SDK: hex text, big-endian numbers, checksums, UUID and service filters,
 * and a few phone lookups.
 */
public class BleUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private BleUtils() {
	}

	// ---- hex text ----

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	public static String toHexString(byte[] bytes) {
		return bytesToHex(bytes);
	}

	/**
	 * "01-A2-FF" style, for logs.
	 */
	public static String bytesToDashHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Hex text (either case) to bytes; null for null, odd-length or non-hex text.
	 */
	public static byte[] parseHexString(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	public static byte[] hexToBytes(String hex) {
		return parseHexString(hex);
	}

	public static byte[] hexCharsToBytes(char[] hexChars) {
		return hexChars == null ? null : parseHexString(new String(hexChars));
	}

	// ---- numbers ----

	public static byte[] concatBytes(byte[] first, byte[] second) {
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int readIntFromBytes(byte[] bytes) {
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	public static int toInt(byte[] bytes) {
		return readIntFromBytes(bytes);
	}

	/**
	 * Two bytes as an unsigned big-endian number.
	 */
	public static int readShortFromBytes(byte[] bytes) {
		return CommandUtils.shortBytesToInt(bytes);
	}

	/**
	 * CRC-16/CCITT (poly 0x1021, start 0xFFFF) of the data, as four big-endian bytes.
	 */
	public static byte[] calcCrc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return intToBytes(crc & 0xFFFF);
	}

	/**
	 * CRC-32 of the data as four big-endian bytes.
	 */
	public static byte[] crc32ToBytes(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return intToBytes((int) crc.getValue());
	}

	public static int getPercentage(int total, int done) {
		return total <= 0 ? 0 : (int) (done * 100L / total);
	}

	/**
	 * Upper bounds of the five heart-rate zones, 50% to 90% of the maximum rate 220 - age.
	 */
	public static int[] calcHeartRateZones(int age) {
		int max = 220 - age;
		return new int[] { max * 50 / 100, max * 60 / 100, max * 70 / 100, max * 80 / 100, max * 90 / 100 };
	}

	/**
	 * The default time zone's current offset from UTC in minutes.
	 */
	public static int getTimeZoneOffset() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	public static String toUpperOrNull(String text) {
		return text == null ? null : text.toUpperCase(Locale.US);
	}

	// ---- UUIDs, services, protocols ----

	/**
	 * The 16-bit part of a UUID: "0000fee7-0000-1000-8000-00805f9b34fb" gives "fee7".
	 */
	public static String getShortUuid(UUID uuid) {
		return uuid == null ? null : uuid.toString().substring(4, 8);
	}

	public static String toShortUuid(UUID uuid) {
		return getShortUuid(uuid);
	}

	public static String describeUuidList(List items) {
		if (items == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			if (item instanceof BluetoothGattService) {
				item = ((BluetoothGattService) item).getUuid();
			}
			names.add(item instanceof UUID ? getShortUuid((UUID) item) : String.valueOf(item));
		}
		return names.toString();
	}

	public static String describeServicesAndCharacteristics(Queue<GattCharacteristicInfo> queue) {
		StringBuilder sb = new StringBuilder();
		if (queue != null) {
			for (GattCharacteristicInfo info : queue) {
				sb.append('[').append(getShortUuid(info.getServiceUuid())).append(':').append(getShortUuid(info.getCharacteristicUuid())).append(']');
			}
		}
		return sb.toString();
	}

	public static ProtocolType getProtocolTypeByUuid(UUID serviceUuid) {
		if (BleUuids.PEDOMETER_SERVICE_UUID_A5.equals(serviceUuid)) {
			return ProtocolType.A5;
		} else if (BleUuids.PEDOMETER_SERVICE_UUID_WECHAT.equals(serviceUuid)) {
			return ProtocolType.WECHAT_PEDOMETER;
		} else if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceUuid)) {
			return ProtocolType.WECHAT_CALL_PEDOMETER;
		} else if (BleUuids.DEVICE_DFU_SERVICE_UUID.equals(serviceUuid)) {
			return ProtocolType.UPGRADE;
		} else if (BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID.equals(serviceUuid)) {
			return ProtocolType.APOLLO_UPGRADE;
		} else if (BleUuids.GENERIC_FAT_SERVICE_UUID.equals(serviceUuid)) {
			return ProtocolType.GENERIC_FAT;
		} else if (BleUuids.BLOOD_PRESSURE_SERVICE_UUID.equals(serviceUuid)) {
			return ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL;
		}
		return ProtocolType.UNKNOWN;
	}

	public static PacketProfile getPacketProfileByCommand(int command) {
		return PacketProfile.fromCommand(command);
	}

	/**
	 * The services a protocol talks through; null means every service.
	 */
	private static List<UUID> getProtocolServices(ProtocolType protocol) {
		if (protocol == null) {
			return null;
		}
		switch (protocol) {
		case A5:
			return Arrays.asList(BleUuids.PEDOMETER_SERVICE_UUID_A5, BleUuids.PEDOMETER_ANCS_SERVICE_UUID);
		case WECHAT_PEDOMETER:
		case WECHAT_WEIGHT_SCALE:
			return Arrays.asList(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT);
		case WECHAT_CALL_PEDOMETER:
			return Arrays.asList(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT, BleUuids.PEDOMETER_ANCS_SERVICE_UUID);
		case UPGRADE:
			return Arrays.asList(BleUuids.DEVICE_DFU_SERVICE_UUID);
		case APOLLO_UPGRADE:
			return Arrays.asList(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID);
		default:
			return null;
		}
	}

	/**
	 * The entries of the queue whose service belongs to the protocol, in order.
	 */
	public static Queue<GattCharacteristicInfo> filterServicesByProtocol(Queue queue, ProtocolType protocol) {
		Queue<GattCharacteristicInfo> result = new LinkedList<GattCharacteristicInfo>();
		if (queue == null) {
			return result;
		}
		List<UUID> services = getProtocolServices(protocol);
		for (Object item : queue) {
			GattCharacteristicInfo info = (GattCharacteristicInfo) item;
			if (services == null || services.contains(info.getServiceUuid())) {
				result.add(info);
			}
		}
		return result;
	}

	public static Queue<GattCharacteristicInfo> filterQueue(Queue queue, ProtocolType protocol) {
		return filterServicesByProtocol(queue, protocol);
	}

	/**
	 * CALL_SERVICE keeps only the ANCS service, USER_DEFINED every other one, ALL everything.
	 */
	public static List<BluetoothGattService> filterServicesByType(List<BluetoothGattService> services, GattServiceType type) {
		if (services == null || type == null || type == GattServiceType.ALL) {
			return services;
		}
		List<BluetoothGattService> result = new ArrayList<BluetoothGattService>();
		for (BluetoothGattService service : services) {
			boolean ancs = BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(service.getUuid());
			if (ancs == (type == GattServiceType.CALL_SERVICE)) {
				result.add(service);
			}
		}
		return result;
	}

	public static GattCharacteristicInfo findAncsService(Collection<GattCharacteristicInfo> characteristics) {
		if (characteristics != null) {
			for (GattCharacteristicInfo info : characteristics) {
				if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(info.getServiceUuid())) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Call and ANCS messages need the ANCS service; other pushes need the A5 service, except the
	 * alarm and call-reminder settings that a WeChat call pedometer also takes.
	 */
	public static boolean hasPushPermission(ProtocolType protocol, GattServiceType serviceType, PacketProfile profile) {
		if (protocol == null || profile == null) {
			return false;
		}
		if (profile == PacketProfile.PUSH_CALL_MESSAGE || profile == PacketProfile.PUSH_ANCS_MESSAGE) {
			return serviceType != GattServiceType.USER_DEFINED && (protocol == ProtocolType.A5 || protocol == ProtocolType.WECHAT_CALL_PEDOMETER);
		}
		if (serviceType == GattServiceType.CALL_SERVICE) {
			return false;
		}
		if (protocol == ProtocolType.WECHAT_CALL_PEDOMETER) {
			return profile == PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER || profile == PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
		}
		return protocol == ProtocolType.A5;
	}

	// ---- advertisements and upgrade files ----

	/**
	 * The complete (0x09) or short (0x08) local name in an advertisement, or null.
	 */
	public static String parseDeviceName(byte[] scanRecord) {
		String shortName = null;
		int i = 0;
		while (scanRecord != null && i < scanRecord.length) {
			int length = scanRecord[i] & 0xff;
			if (length == 0 || i + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			if (type == 0x09 || type == 0x08) {
				String name = new String(scanRecord, i + 2, length - 1, Charset.forName("UTF-8"));
				if (type == 0x09) {
					return name;
				}
				shortName = name;
			}
			i += length + 1;
		}
		return shortName;
	}

	/**
	 * The model number a firmware file name starts with ("405A1B2_V1.HEX" gives 405), or 0.
	 */
	public static int getDeviceTypeByPrefix(String fileName) {
		if (fileName == null || fileName.length() < 3 || !fileName.substring(0, 3).matches("\\d{3}")) {
			return 0;
		}
		return Integer.parseInt(fileName.substring(0, 3));
	}

	/**
	 * The four-character check code after the model number ("405A1B2_V1.HEX" gives "A1B2"), or
	 * null.
	 */
	public static String getDeviceTypeCode(String fileName) {
		if (getDeviceTypeByPrefix(fileName) == 0 || fileName.length() < 7 || !fileName.substring(3, 7).matches("[0-9A-Za-z]{4}")) {
			return null;
		}
		return fileName.substring(3, 7);
	}

	// ---- phone ----

	public static PhoneBrand getPhoneBrand() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? PhoneBrand.SAMSUNG : PhoneBrand.OTHER;
	}

	/**
	 * The contact name stored for a phone number, or the number itself.
	 */
	public static String getContactName(Context context, String number) {
		if (context == null || number == null || number.length() == 0) {
			return number;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			// no permission to read contacts: fall back to the number
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return number;
	}
}
