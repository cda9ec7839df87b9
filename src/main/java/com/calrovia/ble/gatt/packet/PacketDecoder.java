package com.calrovia.ble.gatt.packet;

import com.calrovia.ble.command.BleUtils;

/**
 * The payload of a WeChat data frame (hex text) as bytes; null when it is not hex.
 */
public class PacketDecoder {
	public static byte[] decode(String content) {
		if (content == null || content.length() % 2 != 0 || !content.matches("[0-9a-fA-F]*")) {
			return null;
		}
		return BleUtils.hexToBytes(content);
	}
}
