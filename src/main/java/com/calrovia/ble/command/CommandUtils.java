package com.calrovia.ble.command;

import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.GattCharacteristicInfo;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Big-endian number and byte conversions and log formatting for the ANCS and call packets.
 */
public class CommandUtils {

	private CommandUtils() {
	}

	public static byte[] shortToBytes(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] intToBytes(int value) {
		return BleUtils.intToBytes(value);
	}

	public static int bytesToInt(byte[] bytes) {
		return BleUtils.readIntFromBytes(bytes);
	}

	/**
	 * Two bytes as an unsigned big-endian number.
	 */
	public static int shortBytesToInt(byte[] bytes) {
		return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
	}

	/**
	 * The value as an IEEE-11073 32-bit FLOAT in hex: a signed exponent byte, then a 24-bit
	 * mantissa, with the fewest decimals from one up that hold the value. 70 gives "FF0002BC"
	 * (700e-1) and 1.75 gives "FE0000AF" (175e-2).
	 */
	public static String toHexString(float value) {
		int exponent = -1;
		double mantissa = value * 10.0;
		while (exponent > -4 && Math.abs(mantissa - Math.rint(mantissa)) > 1e-3) {
			exponent--;
			mantissa *= 10;
		}
		int bits = ((exponent & 0xff) << 24) | ((int) Math.rint(mantissa) & 0xffffff);
		return BleUtils.bytesToHex(BleUtils.intToBytes(bits));
	}

	/**
	 * Left-pads hex text with zeros to length characters.
	 */
	public static String padHexString(String hex, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = hex.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	public static String byte2hex(byte[] bytes) {
		return BleUtils.bytesToHex(bytes);
	}

	public static String formatHex(byte[] bytes) {
		return BleUtils.bytesToDashHex(bytes);
	}

	public static String formatUuid(UUID uuid) {
		return BleUtils.getShortUuid(uuid);
	}

	public static String formatServices(List services) {
		return BleUtils.describeUuidList(services);
	}

	public static Queue<GattCharacteristicInfo> buildProtocolQueue(Queue queue, ProtocolType protocol) {
		return BleUtils.filterServicesByProtocol(queue, protocol);
	}
}
