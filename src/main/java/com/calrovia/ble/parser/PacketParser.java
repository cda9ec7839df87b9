package com.calrovia.ble.parser;

import android.bluetooth.BluetoothAdapter;

import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.calrovia.ble.command.BleUtils;

import java.nio.charset.Charset;

/**
 * Reads user packets of the scales and builds the phone's id and time fields of the commands.
 */
public class PacketParser {

	private PacketParser() {
	}

	/**
	 * 0x83 user-list packet: [0x83][user number][name, UTF-8, padded with spaces].
	 */
	public static int parseUserNumber(byte[] packet) {
		return packet[1] & 0xff;
	}

	public static String parseUserName(byte[] packet) {
		if (packet.length <= 2) {
			return "";
		}
		return new String(packet, 2, packet.length - 2, Charset.forName("UTF-8")).replace("\0", "").trim();
	}

	/**
	 * 0xC0 user-info packet: [0xC0][user number][sex 1/2][age][height, cm, 2 bytes][goal weight,
	 * 0.1 kg, 2 bytes][athlete level][unit 0 kg / 1 lb]. Height is returned in metres.
	 */
	public static WeightUserInfo parseWeightUserInfo(byte[] packet) {
		WeightUserInfo info = new WeightUserInfo();
		info.setProductUserNumber(packet[1] & 0xff);
		info.setSex(packet[2] == SexType.FEMALE.getValue() ? SexType.FEMALE : SexType.MALE);
		info.setAge(packet[3] & 0xff);
		info.setHeight(BleUtils.readShortFromBytes(new byte[] { packet[4], packet[5] }) / 100f);
		info.setGoalWeight(BleUtils.readShortFromBytes(new byte[] { packet[6], packet[7] }) / 10f);
		info.setAthleteActivityLevel(packet[8] & 0xff);
		info.setAthlete(info.getAthleteActivityLevel() != 0);
		info.setUnit(packet[9] == 1 ? UnitType.UNIT_LB : UnitType.UNIT_KG);
		return info;
	}

	public static WeightUserInfo parseUserInfo(byte[] packet) {
		return parseWeightUserInfo(packet);
	}

	/**
	 * The phone's Bluetooth address as six bytes; zeros when it can't be read.
	 */
	public static byte[] getMacBytes() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String address = adapter == null ? null : adapter.getAddress();
		byte[] bytes = address == null ? null : BleUtils.parseHexString(address.replace(":", ""));
		return bytes != null && bytes.length == 6 ? bytes : new byte[6];
	}

	/**
	 * The current UTC time in seconds as four big-endian bytes.
	 */
	public static byte[] getUtcBytes() {
		return BleUtils.intToBytes((int) (System.currentTimeMillis() / 1000));
	}

	/**
	 * A UTC offset in minutes as one hex byte counting quarter hours from UTC-12, so UTC+8 gives
	 * "50".
	 */
	public static String toTimeZoneHex(int offsetMinutes) {
		return String.format("%02X", (offsetMinutes / 15 + 48) & 0xff);
	}
}
