/*
 * Turns pedometer settings into the byte arrays sent over Bluetooth LE and reads the device's
 * replies back into values. Most build methods put a command code (from PacketProfile or a
 * constant below) in byte 0 and then fill fixed positions. The parse methods work the other way,
 * from raw bytes or from hex text that may begin with "AA01". parseHour, parseMinute,
 * calculateDurationMinutes and buildWeekDayMask turn "HH:mm" strings and day lists into the fields
 * used by the alarm, sedentary, device-info and heart-detection builders. The class holds no
 * mutable state; it reads only PacketParser's MAC and UTC bytes and the default time zone.
 */
package com.calrovia.ble.command;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.calrovia.ble.bean.DeviceFlashInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerVoltage;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.parser.PacketParser;
import com.calrovia.ble.push.proto.RequestHeader;
import com.calrovia.ble.push.proto.RequestHeaderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Static-only holder of command codes and packet builders; the private constructor blocks
 * instances.
 */
public class PedometerCommands {
	/**
	 * Written as text, the same two bytes (0xFE, 0x01) that buildInitPacket places at the start of
	 * its frame.
	 */
	public static final String HEADER = "fe01";
	/**
	 * Same value as ECI_push_pedometerDataToDevice.
	 */
	public static final int PUSH = 30001;

	/**
	 * The ECI codes come in pairs: each response code is its request code plus 10000, and push
	 * codes sit in the 30000 range.
	 */
	public static final int ECI_req_auth = 10001;

	public static final int ECI_resp_auth = 20001;

	public static final int ECI_req_sendDataToManufacturerSvr = 10002;

	public static final int ECI_resp_sendDataToManufacturerSvr = 20002;

	public static final int ECI_req_init = 10003;

	public static final int ECI_resp_init = 20003;

	public static final int ECI_push_pedometerDataToDevice = 30001;

	private PedometerCommands() {
	}

	/**
	 * DOWNLOAD_INFORMATION_* values are the first byte of a command; several builders below start
	 * their arrays with them.
	 */
	public static final byte DOWNLOAD_INFORMATION_CURRENT_TIME_COMMAND  = 0x01;

	public static final byte DOWNLOAD_INFORMATION_UTC_COMMAND = 0x02;

	public static final byte DOWNLOAD_INFORMATION_USER_NAME_COMMAND = 0x03;

	public static final byte DOWNLOAD_INFORMATION_USER_MESSAGE_COMMAND = 0x04;

	public static final byte DOWNLOAD_INFORMATION_CURRENT_STATE_COMMAND = 0x05;

	public static final byte DOWNLOAD_INFORMATION_TARGET_STATE = 0x06;

	public static final byte DOWNLOAD_INFORMATION_DAY_TARGET_COMMAND = 0x07;

	public static final byte DOWNLOAD_INFORMATION_WEEK_TARGET_COMMAND = 0x08;

	public static final byte DOWNLOAD_INFORMATION_DEVICE_NAME_COMMAND = 0x09;

	public static final byte DOWNLOAD_INFORMATION_RESULT_COMMAND = 0x20;
	
	public static final byte DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND = 0x21;
	
	public static final byte DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND = 0x22;
	
	public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_COMMAND = 0x40;
	
	public static final byte DOWNLOAD_INFORMATION_DISPLAY_AND_FUNCTION_COMMAND  = 0x41;
	
	public static final byte DOWNLOAD_INFORMATION_ALARM_CLOCK_COMMAND  = 0x42;
	
	public static final byte DOWNLOAD_INFORMATION_DRINKING_REMINDER_COMMAND  = 0x43;
	
	public static final byte DOWNLOAD_INFORMATION_EXERCISE_REMINDER_COMMAND  = 0x44;
	
	public static final byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_IN_PRODUCT_COMMAND  = 0x51;
	
	public static final byte DOWNLOAD_INFORMATION_COMFIRM_INFORMATION_COMMAND  = 0x50;
	
	public static final byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_AND_SET_INFORMATION_IN_PRODUCT  = 0x52;
	
	public static final byte DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND  = 0x53;


	
	/**
	 * 删除出厂设置中配对前的所有存储数据
	 */
	public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_DELETE_ALL_MEMORY_DATA_SUBCOMMAND  = 0x01;
	
	/**
	 * 删除出厂后关机
	 */
	public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_POWER_OFF_SUBCOMMAND  = 0x02;
	
	/**
	 * 进入飞行模式
	 */
	public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_FLIGHT_MODE_SUBCOMMAND  = 0x03;
	
	/**
	 * 无效指令
	 */
	public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_INVALID_SUBCOMMAND  = 0x00;
	

	/**
	 * Codes 1 to 4 for the four kinds of target, in the order step, calories, distance, exercise
	 * amount.
	 */
	public static final byte PUSH_COMMAND_TARGET_STATE_STEP = 0x01;
	
	public static final byte PUSH_COMMAND_TARGET_STATE_CALORIES = 0x02;
	
	public static final byte PUSH_COMMAND_TARGET_STATE_DISTANCE = 0x03;
	
	public static final byte PUSH_COMMAND_TARGET_STATE_EXERCISE_AMOUNT = 0x04;
	
	/**
	 * Flag values 0, 1 and 2 for save, delete and resend.
	 */
	public static final byte PUSH_COMMAND_DELETE_FLAG_DELETE = 0x01;
	
	public static final byte PUSH_COMMAND_DELETE_FLAG_SAVE = 0x00;
	
	public static final byte PUSH_COMMAND_DELETE_FLAG_RESEND = 0x02;
	
	
	public static final int CLOCK= 5555555;

	/**
	 * Defaults: 70 weight, 1.75 height, a step target of 100000 per week, no previous steps, no
	 * clearing, and heart rate detection on with an 08:00 to 22:00 window. Both
	 * buildUserInfoCommand and buildDeviceInfoCommand accept the result; the window fills bytes 24
	 * to 27 of the device-info packet.
	 */
	public static PedometerUserInfo createDefaultUserInfo() {
		PedometerUserInfo userinfos = new PedometerUserInfo();
		userinfos.setWeight(70f);
		userinfos.setHeight(1.75f);
		userinfos.setTargetState(PedometerTargetState.STEP);
		userinfos.setWeekTargetSteps(1000 * 100);
		userinfos.setPreviousDeviceSteps(0);
		userinfos.setClearData(false);
		userinfos.setEnableHeartRateDetect(true);
		userinfos.setDisableDetectStartTime("08:00");
		userinfos.setDisableDetectEndTime("22:00");
		return userinfos;
	}

	/**
	 * Without bytes past index 7, both fields stay -1. Otherwise bytes 7 and 8 are divided by
	 * 1000, so a raw 3700 gives 3.7f. The quantity is masked so values above 127 stay positive.
	 */
	public static PedometerVoltage parseVoltage(byte[] bytes) {
		int quantity = -1;
		float voltage = -1;
		if (bytes.length > 8) {
			quantity = bytes[6] & 0xff;

			byte[] tmpBytes = new byte[] { bytes[7], bytes[8] };
			voltage = (BleUtils.readShortFromBytes(tmpBytes) / 1000f);
		}
		PedometerVoltage pedometer = new PedometerVoltage(quantity, voltage);
		return pedometer;
	}

	/**
	 * Maps a two-character code back to a config type, the inverse of buildConfigInfoQuery; "03"
	 * gives PEDOMETER_INCOMING_CALL_MESSAGE. A null or unknown code returns null, so callers must
	 * check.
	 */
	public static DeviceConfigInfoType parseConfigInfoType(String commandByte) {
		DeviceConfigInfoType configInfoType = null;
		if ("00".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.MOMBO_PLUS_PEDOMETER_FLASH_INFO;
		} else if ("01".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.A5_PEDOMETER_USER_INFO;
		} else if ("02".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK;
		} else if ("03".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE;
		} else if ("04".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.A5_HEART_RATE_DETECTION;
		} else if ("05".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY;
		} else if ("06".equalsIgnoreCase(commandByte)) {
			configInfoType = DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST;
		}
		return configInfoType;
	}

	/**
	 * Ages below 1 or above 70 fall back to 40, so 0 and 71 both send 40. The packet length
	 * follows the zone count from BleUtils.calcHeartRateZones: command, age, then one byte per
	 * zone.
	 */
	public static byte[] buildHeartRateRangeForAge(int age) {
		if (age < 1) {
			age = 40;
		} else if (age > 70) {
			age = 40;
		}

		int commandValue = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE.getCommndValue();
		byte ageByte = (byte) (age & 0xff);

		int[] ranges = BleUtils.calcHeartRateZones(age);
		byte[] rangeBytes = new byte[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			// Only the low 8 bits of each zone value are kept.
			rangeBytes[i] = (byte) (ranges[i] & 0xff);
		}
		// command, age, then the heart rate zones
		byte[] bytes = new byte[rangeBytes.length + 2];
		bytes[0] = (byte) commandValue;
		bytes[1] = ageByte;
		System.arraycopy(rangeBytes, 0, bytes, 2, rangeBytes.length);
		return bytes;
	}

	/**
	 * Three bytes: command, high limit, low limit, each cut to its low 8 bits, so a rate of 200
	 * goes out as 0xC8.
	 */
	public static byte[] buildHeartRateRange(int highHeartRate, int lowHeartRate) {
		byte[] heartRateBytes = new byte[3];
		int commandValue = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE.getCommndValue();
		heartRateBytes[0] = (byte) commandValue;
		heartRateBytes[1] = (byte) (highHeartRate & 0xff);
		heartRateBytes[2] = (byte) (lowHeartRate & 0xff);
		return heartRateBytes;
	}

	/**
	 * Fixed 18-byte packet: the 0x03 command, the client id cut to one byte, then the UTF-8 name
	 * starting at byte 2. Bytes 2 through 17 give 16 bytes for the name.
	 */
	public static byte[] buildUserNameCommand(int clientID, String userName) {
		byte[] userNameArray = new byte[18];
		byte[] nameBytes = null;
		try {
			nameBytes = userName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		userNameArray[0] = DOWNLOAD_INFORMATION_USER_NAME_COMMAND;
		userNameArray[1] = (byte) clientID;

		for (int i = 0; i < nameBytes.length; i++) {
			userNameArray[i + 2] = nameBytes[i];
		}

		// pad the rest of the name field with spaces
		for (int m = (nameBytes.length + 1); m < (userNameArray.length - 1); m++) {
			userNameArray[m + 1] = 0x20;
		}
		return userNameArray;
	}

	/**
	 * Returns null when flashInfo is null, or when anything inside throws, for example a start or
	 * end address that is not hex text.
	 */
	public static byte[] buildFlashInfoQuery(DeviceFlashInfo flashInfo) {
		byte[] bytes = null;
		if (flashInfo != null) {
			try {
				bytes = new byte[1];

				int commandValue = PacketProfile.QUERY_DEVICE_CONFIG_INFO.getCommndValue();
				int flashTypeValue = flashInfo.getFlashInfoType().getValue();
				// Addresses arrive as hex text, so "1F00" becomes 7936 before BleUtils.intToBytes
				// encodes it.
				int flashStartAddress = Integer.parseInt(flashInfo.getStartAddress(), 16);
				int flashEndAddress = Integer.parseInt(flashInfo.getEndAddress(), 16);

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// ByteArrayOutputStream.write(int) keeps only the low 8 bits of the command and
				// type values.
				byteArrayOutputStream.write(commandValue);
				byteArrayOutputStream.write((byte) 0x00);
				byteArrayOutputStream.write(flashTypeValue);
				byteArrayOutputStream.write(BleUtils.intToBytes(flashStartAddress));
				byteArrayOutputStream.write(BleUtils.intToBytes(flashEndAddress));
				bytes = byteArrayOutputStream.toByteArray();
			} catch (Exception ex) {
				ex.printStackTrace();
				bytes = null;
			}
		}
		return bytes;
	}

	/**
	 * Returns null unless a disconnect time above zero is given. Otherwise three bytes: command,
	 * anti-lost on (1) or off (0), and the time cut to one byte.
	 */
	public static byte[] buildAntiLostCommand(PedometerAntiLostInfo antiLostInfo) {
		byte[] bytes = null;
		if (antiLostInfo != null && antiLostInfo.getEnableDisconnectTime() > 0) {
			int commandValue = PacketProfile.PUSH_ANTI_LOST.getCommndValue();
			bytes = new byte[3];
			bytes[0] = (byte) commandValue;
			bytes[1] = (byte) 0x00;
			if (antiLostInfo.isEnableAntiLost()) {
				bytes[1] = (byte) 0x01;
			}
			bytes[2] = (byte) antiLostInfo.getEnableDisconnectTime();
		}
		return bytes;
	}

	/**
	 * Returns null for null input, else 15 bytes: command, clear flag, weight in 2 to 5, height in
	 * 6 to 9, target kind in 10, weekly target in 11 to 14. The same field logic is repeated at
	 * other offsets in buildDeviceInfoCommand.
	 */
	public static byte[] buildUserInfoCommand(PedometerUserInfo userinfos) {
		byte[] userinfoBytes = null;
		if (userinfos != null) {
			int commandValue = PacketProfile.PUSH_USER_INFO_TO_PEDOMETER.getCommndValue();
			userinfoBytes = new byte[15];
			userinfoBytes[0] = (byte) commandValue;

			userinfoBytes[1] = (byte) 0x00;
			if (userinfos.isClearData()) {
				userinfoBytes[1] = (byte) 0x01;
			}

			byte[] weightBytes = new byte[4];
			if (userinfos.getWeight() > 0) {
				float weight = userinfos.getWeight();
				// Weight is clamped to 5..300 before encoding, so 350 is sent as 300 and 2 as 5.
				weight = (weight > 300) ? 300f : weight;
				weight = weight < 5 ? 5f : weight;
				String weightHex = CommandUtils.toHexString(weight);
				weightBytes = BleUtils.parseHexString(weightHex);

				userinfoBytes[2] = weightBytes[0];
				userinfoBytes[3] = weightBytes[1];
				userinfoBytes[4] = weightBytes[2];
				userinfoBytes[5] = weightBytes[3];
			} else {
				// A weight of zero or below sends these four fixed bytes instead of an encoded
				// value.
				userinfoBytes[2] = (byte) 0xFF;
				userinfoBytes[3] = 0x00;
				userinfoBytes[4] = 0x02;
				userinfoBytes[5] = 0x58;
			}

			byte[] heightBytes = new byte[4];
			if (userinfos.getHeight() > 0) {
				float height = userinfos.getHeight();
				// Height is clamped to 0.5..3, so 3.2 is sent as 3 and 0.3 as 0.5. The default of
				// 1.75 passes unchanged.
				height = (height > 3) ? 3f : height;
				height = height < 0.5 ? 0.5f : height;
				String heightHex = CommandUtils.toHexString(height);
				heightBytes = BleUtils.parseHexString(heightHex);

				userinfoBytes[6] = heightBytes[0];
				userinfoBytes[7] = heightBytes[1];
				userinfoBytes[8] = heightBytes[2];
				userinfoBytes[9] = heightBytes[3];
			} else {
				// A height of zero or below sends these four fixed bytes instead of an encoded
				// value.
				userinfoBytes[6] = (byte) 0xFE;
				userinfoBytes[7] = 0x00;
				userinfoBytes[8] = 0x00;
				userinfoBytes[9] = (byte) 0xAF;
			}

			userinfoBytes[10] = (byte) userinfos.getTargetState().getValue();

			// Stays four zero bytes unless one of the branches below yields at least two hex
			// characters. The empty string left by an unmatched target kind therefore sends zeros.
			byte[] weekTargetBytes = new byte[4];
			String targetHexString = "";
			if (userinfos.getTargetState() == PedometerTargetState.STEP) {
				// Steps are sent as an integer in hex: 100000 becomes "186a0", which padHexString
				// is asked to widen to 8 characters before parsing into bytes. The other target
				// kinds go through CommandUtils.toHexString instead.
				targetHexString = Long.toHexString(userinfos.getWeekTargetSteps());
				targetHexString = CommandUtils.padHexString(targetHexString, 8);
			} else if (userinfos.getTargetState() == PedometerTargetState.CALORIES_KAL) {
				targetHexString = CommandUtils.toHexString(userinfos.getWeekTargetCalories());
			} else if (userinfos.getTargetState() == PedometerTargetState.DISTANCE_M) {
				targetHexString = CommandUtils.toHexString(userinfos.getWeekTargetDistance());
			} else if (userinfos.getTargetState() == PedometerTargetState.EXERCISE_AMOUNT) {
				targetHexString = CommandUtils.toHexString(userinfos.getWeekTargetExerciseAmount());
			}
			if (targetHexString != null && targetHexString.length() > 1) {
				byte[] targetBytes = BleUtils.parseHexString(targetHexString);
				weekTargetBytes = targetBytes;
			}
			userinfoBytes[11] = weekTargetBytes[0];
			userinfoBytes[12] = weekTargetBytes[1];
			userinfoBytes[13] = weekTargetBytes[2];
			userinfoBytes[14] = weekTargetBytes[3];
		}
		return userinfoBytes;
	}

	/**
	 * Two bytes: the query command, then codes 01 to 06 that match parseConfigInfoType.
	 * MOMBO_PLUS_PEDOMETER_FLASH_INFO, null or any other type leaves byte 1 at 0, which
	 * parseConfigInfoType reads back as the flash-info type.
	 */
	public static byte[] buildConfigInfoQuery(DeviceConfigInfoType configType) {
		byte[] bytes = new byte[2];
		int commandValue = PacketProfile.QUERY_DEVICE_CONFIG_INFO.getCommndValue();
		bytes[0] = (byte) commandValue;
		if (DeviceConfigInfoType.A5_PEDOMETER_USER_INFO == configType) {
			bytes[1] = 0x01;
		} else if (DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK == configType) {
			bytes[1] = 0x02;
		} else if (DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE == configType) {
			bytes[1] = 0x03;
		} else if (DeviceConfigInfoType.A5_HEART_RATE_DETECTION == configType) {
			bytes[1] = 0x04;
		} else if (DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY == configType) {
			bytes[1] = 0x05;
		} else if (DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST == configType) {
			bytes[1] = 0x06;
		}
		return bytes;
	}

	/**
	 * This method and the screen-mode and wearing-style builders below all send two bytes: a
	 * command, then the enum's own code cut to one byte.
	 */
	public static byte[] buildHeartRateDetectionCommand(HeartRateDetectionMode heartRateDetectionMode) {
		byte command[] = new byte[2];
		int commandValue = PacketProfile.PUSH_HEART_DETECTION.getCommndValue();
		command[0] = (byte) commandValue;
		command[1] = (byte) heartRateDetectionMode.getCommand();
		return command;
	}

	public static byte[] buildScreenModeCommand(PedometerScreenMode screenMode) {
		byte command[] = new byte[2];
		int commandValue = PacketProfile.PUSH_SCREEN_MODE.getCommndValue();
		command[0] = (byte) commandValue;
		command[1] = (byte) screenMode.getCommand();
		return command;
	}

	public static byte[] buildWearingStyleCommand(PedometerWearingStyles wearingStyles) {
		byte command[] = new byte[2];
		int commandValue = PacketProfile.PUSH_WEARING_WAY.getCommndValue();
		command[0] = (byte) commandValue;
		command[1] = (byte) wearingStyles.getCommand();
		return command;
	}

	/**
	 * The caller's zone is never sent as given. Text longer than 2 characters is replaced by
	 * PacketParser.toTimeZoneHex of the BleUtils offset, falling back to "50" when that is null or
	 * empty. Null or short text is replaced by the default time zone's whole-hour offset.
	 */
	public static byte[] buildAuthRequest(String sport, String zone) {
		if (zone != null && zone.length() > 2) {
			zone = PacketParser.toTimeZoneHex(BleUtils.getTimeZoneOffset());
			if (zone == null || zone.length() == 0) {
				zone = "50";
			}
		} else {
			TimeZone tz = TimeZone.getDefault();
			long nowTime = GregorianCalendar.getInstance(tz).getTimeInMillis();
			int hour = 3600000;
			// Integer division drops partial hours, so UTC+5:30 gives 5 and UTC+8 gives 8
			// (28800000 / 3600000).
			int gmt = tz.getOffset(nowTime) / hour;
			String offset = Integer.toHexString(gmt);
			// For negative offsets the hex text is 8 characters: -5 gives "fffffffb", which is
			// reformatted to "FFFFFFFB" and cut below to "FB", its two's-complement byte. UTC+8
			// gives "08".
			zone = String.format("%02X", Long.parseLong(offset, 16));
			if (zone != null && zone.length() > 2) {
				zone = zone.substring(zone.length() - 2, zone.length());
			}

		}

		String mac = BleUtils.bytesToHex(PacketParser.getMacBytes());
		// The packet is the sport text, the MAC as hex, the zone and a fixed "02", joined in that
		// order. The whole string is then passed to BleUtils.hexCharsToBytes as characters, so
		// each part must be hex text.
		String data = sport + mac + zone + "02";

		char[] bytesTo = data.toCharArray();

		return BleUtils.hexCharsToBytes(bytesTo);
	}

	/**
	 * Five bytes: 0x20, the value of DOWNLOAD_INFORMATION_RESULT_COMMAND, followed by the four
	 * bytes from xorPassword. Returns null whenever xorPassword does.
	 */
	public static byte[] buildEncryptedPasswordCommand(String rawPassword, byte[] pingRandomBytes) {
		byte[] bytes = xorPassword(rawPassword, pingRandomBytes);
		if (bytes == null) {
			return null;
		}
		byte[] cmdBytes = new byte[5];
		cmdBytes[0] = 0x20;
		cmdBytes[1] = bytes[0];
		cmdBytes[2] = bytes[1];
		cmdBytes[3] = bytes[2];
		cmdBytes[4] = bytes[3];
		return cmdBytes;
	}

	/**
	 * The raw List must hold only PedometerPage values, since each element is cast. The packet is
	 * command, page count, then one code per page, so three pages make five bytes. The count is
	 * cut to one byte.
	 */
	public static byte[] buildPageListCommand(List pedometerPages) {
		System.err.println("pedometerPages:" + pedometerPages);
		int pageCount = pedometerPages.size();
		byte[] commandBytes = new byte[pageCount + 2];
		int commandValue = PacketProfile.PUSH_PAGE_CUSTOM.getCommndValue();
		commandBytes[0] = (byte) commandValue;
		commandBytes[1] = (byte) pageCount;
		byte[] bytes = new byte[pageCount];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((PedometerPage) pedometerPages.get(i)).getCommand();
		}
		System.arraycopy(bytes, 0, commandBytes, 2, pageCount);
		return commandBytes;
	}

	/**
	 * Despite its name, commandValue is the int sent as payload; the command itself is i. Disabled
	 * gives [cmd, 0]. Enabled gives [cmd, 1] followed by the int in big-endian order, so 5555555
	 * adds 00 54 C5 63.
	 */
	public static byte[] buildEncourageCommand(boolean enableHeartRateRangePush, int commandValue) {
		int i = PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO.getCommndValue();
		byte[] data = null;
		if (!enableHeartRateRangePush) {
			data = new byte[] { (byte) i, (byte) 0x00 };
		} else {
			byte[] clockBytes = new byte[4];
			ByteBuffer byteBuffer = ByteBuffer.allocate(clockBytes.length);
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
			byteBuffer.asIntBuffer().put(commandValue);
			clockBytes = byteBuffer.array();
			data = new byte[] { (byte) i, (byte) 0x01, clockBytes[0], clockBytes[1], clockBytes[2], clockBytes[3] };
		}
		return data;
	}

	/**
	 * Enabled gives eight bytes: command, remind type, a fixed function type of 1, delay,
	 * vibration mode, vibration time capped at 60, and two intensities. Disabled gives [cmd, 1, 0]
	 * and never reads callReminderInfo, which may then be null.
	 */
	public static byte[] buildCallReminderCommand(boolean enablePush, PedometerCallReminderInfo callReminderInfo) {
		byte[] commandBytes = null;
		if (enablePush) {
			byte commandValue = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
			byte remindType = (byte) callReminderInfo.getRemindType();
			byte functionType = (byte) 1;
			byte vibrationDelay = (byte) callReminderInfo.getVibrationDelay();
			byte vibrationMode = (byte) callReminderInfo.getVibrationMode().getValue();
			byte vibrationTime = (byte) ((callReminderInfo.getVibrationTime() > 60) ? 60
					: callReminderInfo.getVibrationTime());
			byte vibrationIntensity1 = (byte) (callReminderInfo.getVibrationIntensity1());
			byte vibrationIntensity2 = (byte) (callReminderInfo.getVibrationIntensity2());
			commandBytes = (new byte[] { commandValue, remindType, functionType, vibrationDelay, vibrationMode,
					vibrationTime, vibrationIntensity1, vibrationIntensity2 });
		} else {
			byte commandValue = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
			byte remindType = (byte) 1;
			commandBytes = new byte[] { commandValue, remindType, 0 };
		}
		return commandBytes;
	}

	/**
	 * Six bytes: command, enabled flag, start hour and minute, end hour and minute. p tracks the
	 * write offset, and the times are sent even when disabled, so nightMode must not be null.
	 */
	public static byte[] buildNightModeCommand(boolean enablePush, PedometerNightMode nightMode) {
		int i = PacketProfile.PUSH_ATNIGHT.getCommndValue();
		byte[] commandBytes = new byte[6];
		commandBytes[0] = (byte) i;
		int p = 1;
		commandBytes[p++] = enablePush ? (byte) 0x01 : (byte) 0x00;

		byte[] startBytes = new byte[] { (byte) nightMode.getStartHour(), (byte) (nightMode.getStartMinute()) };
		byte[] endBytes = new byte[] { (byte) nightMode.getEndHour(), (byte) (nightMode.getEndMinute()) };

		System.arraycopy(startBytes, 0, commandBytes, p, startBytes.length);
		p += startBytes.length;

		System.arraycopy(endBytes, 0, commandBytes, p, endBytes.length);
		return commandBytes;
	}

	/**
	 * Shares its command code with the call reminder. The type codes 5 (WeChat), 4 (SMS) and 2
	 * (all) are the ones parseMessageType reads back; any other type sends 0. Byte 2 is the
	 * enabled flag.
	 */
	public static byte[] buildMessageRemindCommand(boolean enableMessagePush, MessageType messageType) {
		byte[] callRemindCommandBytes = new byte[3];
		byte commandValue = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
		callRemindCommandBytes[0] = commandValue;
		int typeValue = 0;
		switch (messageType) {
		case WECHAT:
			typeValue = 0x05;
			break;
		case SMS:
			typeValue = 0x04;
			break;
		case ALL:
			typeValue = 0x02;
			break;
		default:
			typeValue = 0;
			break;
		}
		callRemindCommandBytes[1] = (byte) typeValue;
		callRemindCommandBytes[2] = enableMessagePush ? (byte) 0x01 : (byte) 0x00;
		return callRemindCommandBytes;
	}

	/**
	 * Enabled sends [cmd, 1, 0, 0, 0, 0] and ignores both times. Disabled sends [cmd, 0] and then
	 * the "HH:mm" window, so "08:00" to "22:00" gives 8, 0, 22, 0.
	 */
	public static byte[] buildHeartRateDetectionTimeCommand(boolean enableHeartDetectionPush, String disableDetectStartTime, String disableDetectEndTime) {
		int i = PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue();
		byte[] commandBytes = new byte[6];
		commandBytes[0] = (byte) i;
		if (enableHeartDetectionPush) {
			commandBytes[1] = (byte) 0x01;
			commandBytes[2] = (byte) 0x00;
			commandBytes[3] = (byte) 0x00;
			commandBytes[4] = (byte) 0x00;
			commandBytes[5] = (byte) 0x00;
		} else {
			commandBytes[1] = (byte) 0x00;
			commandBytes[2] = (byte) parseHour(disableDetectStartTime);
			commandBytes[3] = (byte) parseMinute(disableDetectStartTime);
			commandBytes[4] = (byte) parseHour(disableDetectEndTime);
			commandBytes[5] = (byte) parseMinute(disableDetectEndTime);
		}
		return commandBytes;
	}

	/**
	 * Disabled gives [cmd, 1, 0]. Enabled with a null or empty list returns null. Otherwise the
	 * header is [cmd, 1, 1, list size], and each clock takes a 9-byte record: index, on or off,
	 * hour, minute, day mask, vibration mode, duration, intensity 1, intensity 2.
	 */
	public static byte[] buildAlarmClockCommand(boolean enableAlarmClockPush, List<PedometerAlarmClock> alarmClocks) {
		byte[] bytes = null;
		if (!enableAlarmClockPush) {
			bytes = new byte[3];
			bytes[0] = (byte) PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
			bytes[1] = (byte) 0x01;
			bytes[2] = (byte) 0x00;
		} else {
			if (alarmClocks != null && alarmClocks.size() > 0) {
				int commandValue = PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();

				int currentAlarmClockNumber = alarmClocks.size();

				// Sized for every clock in the list, 9 bytes each plus the 4-byte header.
				bytes = new byte[currentAlarmClockNumber * 9 + 4];
				bytes[0] = (byte) commandValue;
				bytes[1] = (byte) 0x01;
				bytes[2] = (byte) 0x01;
				bytes[3] = (byte) currentAlarmClockNumber;

				int p = 4;

				int clocklength = alarmClocks.size();

				// at most five alarm clocks are sent
				if (clocklength < 5) {
					clocklength = alarmClocks.size();
				} else {
					clocklength = 5;
				}

				// The write position is p + j. p grows by 8 per record, and j adds the ninth byte,
				// so record 0 spans bytes 4 to 12 and record 1 starts at 13. A null entry writes
				// only its index byte and skips the rest.
				for (int j = 0; j < clocklength; j++) {
					bytes[p + j] = (byte) j;
					p = p + 1;
					PedometerAlarmClock clock = alarmClocks.get(j);
					if (clock == null) {
						continue;
					}
					bytes[p + j] = (byte) 0x00;
					if (clock.isEnableSwitch()) {
						bytes[p + j] = (byte) 0x01;
					}
					p++;
					bytes[(p++) + j] = (byte) parseHour(clock.getTime());
					bytes[(p++) + j] = (byte) parseMinute(clock.getTime());

					bytes[(p++) + j] = buildWeekDayMask(clock.getRepeatDay());

					bytes[(p++) + j] = (byte) clock.getVibrationMode().getValue();
					// Vibration duration is capped at 60, so 90 is sent as 60.
					bytes[(p++) + j] = (byte) ((clock.getVibrationDuration() > 60) ? 60 : (clock.getVibrationDuration()));
					bytes[(p++) + j] = (byte) (clock.getVibrationIntensity1());
					bytes[p + j] = (byte) (clock.getVibrationIntensity2());
				}
			}
		}
		return bytes;
	}

	/**
	 * commands must hold at least 7 bytes. The checksum in bytes 5 and 6, read big-endian, must
	 * equal the sum of bytes 2 to 4. For example C0 01 01 sums to 194, which is 0x00C2. Only then,
	 * and only when byte 3 is 1, does byte 4 choose the action: 1 calls CallHelper.endCall,
	 * anything else calls hangUpCall.
	 */
	public static byte[] buildPhoneCommandResponse(byte[] commands, Context context) {
		BleLog.log(null, "receivePhoneCommand-command:" + BleUtils.bytesToDashHex(commands), 1);
		byte[] response = new byte[7];
		byte type = commands[1];

		int commandSum = ((((int) commands[5]) & 0xff) << 8) + (((int) commands[6]) & 0xff);

		int sum = (((int) commands[2]) & 0xff) + (((int) commands[3]) & 0xff) + (((int) commands[4]) & 0xff);

		BleLog.log(null, "receivePhoneCommand-commandSum:" + commandSum + "-sum:" + sum, 1);

		// Reply layout: 01 05 C0, the echoed request byte 3, the result (1 on success, 0
		// otherwise), then a two-byte checksum whose high byte is fixed at 0.
		response[0] = 0x01;
		response[1] = (byte) 0x05;
		response[2] = (byte) 0xC0;
		response[3] = commands[3];

		if (commandSum == sum) {

			if (commands[3] == 0x01) {
				if (commands[4] == 0x01) {
					boolean rs = CallHelper.endCall(context);
					if (rs) {
						response[4] = (byte) 0x01;
					} else {
						response[4] = (byte) 0x00;
					}
				} else {
					boolean rs = CallHelper.hangUpCall(context);
					if (rs) {
						response[4] = (byte) 0x01;
					} else {
						response[4] = (byte) 0x00;
					}
				}
			} else {
				response[4] = (byte) 0x00;
			}

		} else {
			response[4] = (byte) 0x00;
		}
		response[5] = (byte) 0x00;

		// Checksum over bytes 2 to 4, cut to one byte. For an echoed 0x01 and a success result:
		// 0xC0 + 0x01 + 0x01 = 0xC2.
		response[6] = (byte) (((int) response[2] & 0xff) + (((int) response[3] & 0xff)) + (((int) response[4] & 0xff)));
		BleLog.log(null, "receivePhoneCommand-respon:" + BleUtils.bytesToDashHex(response), 1);
		return response;
	}

	/**
	 * After an optional "AA01" prefix, hex characters 2 and 3 (the second byte) give the type.
	 * "AA010405" leaves "0405", reads 5 and returns WECHAT. Unknown codes, null or text shorter
	 * than 4 characters return null. Non-hex characters make Integer.parseInt throw.
	 */
	public static MessageType parseMessageType(String value) {
		if (value != null) {
			String tmp = new String(value);
			if (value.startsWith("AA01")) {
				tmp = tmp.substring(4);
			}
			if (tmp.length() >= 4) {
				String typeHex = tmp.substring(2, 4);
				int typeValue = Integer.parseInt(typeHex, 16);
				switch (typeValue) {
				case 2:
					return MessageType.ALL;
				case 4:
					return MessageType.SMS;
				case 5:
					return MessageType.WECHAT;
				}
			}
		}
		return null;
	}

	/**
	 * Five bytes: the 0x21 broadcast-id command, then a random int in big-endian order. This is
	 * the same layout buildBroadcastIdCommand uses for a given id.
	 */
	public static byte[] buildRandomNumberCommand() {
        int randomNumber = new Random().nextInt();
        byte b3 = (byte) ((randomNumber >> 24) & 0xFF);
        byte b2 = (byte) ((randomNumber >> 16) & 0xFF);
        byte b1 = (byte) ((randomNumber >> 8) & 0xFF);
        byte b0 = (byte) (randomNumber & 0xFF);
        byte[] data = new byte[]{DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND, b3, b2, b1, b0};
        return data;
    }
	
    /**
     * Two bytes: 0x53 (83, positive, so the mask leaves it unchanged), then the index cut to one
     * byte.
     */
    public static byte[] buildDeletePairedInfoCommand(int index) {
        int intCommand = DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND & 255;
        byte[] data = new byte[]{(byte) intCommand, (byte) index};
        return data;
    }
    
	/**
	 * Returns null for null input, else 28 bytes: command, first four MAC bytes, weight in 5 to 8,
	 * height in 9 to 12, target kind in 13, weekly target in 14 to 17. Then come zeros, the clear
	 * flag in 21, the heart detection flag in 23, and the disable-detect start and end times in 24
	 * to 27.
	 */
	public static byte[] buildDeviceInfoCommand(PedometerUserInfo userinfos) {
		byte[] userinfoBytes = null;
		if (userinfos != null) {
			int commandValue = PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue();
			userinfoBytes = new byte[28];
			userinfoBytes[0] = (byte) commandValue;

			// PacketParser.getMacBytes must return at least four bytes; only the first four are
			// copied.
			byte[] macBytes = PacketParser.getMacBytes();

			userinfoBytes[1] = macBytes[0];
			userinfoBytes[2] = macBytes[1];
			userinfoBytes[3] = macBytes[2];
			userinfoBytes[4] = macBytes[3];

			byte[] weightBytes = new byte[4];
			if (userinfos.getWeight() > 0) {
				float weight = userinfos.getWeight();
				// Same clamps and fixed fallback bytes as buildUserInfoCommand: weight 5..300 and
				// height 0.5..3.
				weight = (weight > 300) ? 300f : weight;
				weight = weight < 5 ? 5f : weight;
				String weightHex = CommandUtils.toHexString(weight);
				weightBytes = BleUtils.parseHexString(weightHex);

				userinfoBytes[5] = weightBytes[0];
				userinfoBytes[6] = weightBytes[1];
				userinfoBytes[7] = weightBytes[2];
				userinfoBytes[8] = weightBytes[3];
			} else {
				userinfoBytes[5] = (byte) 0xFF;
				userinfoBytes[6] = 0x00;
				userinfoBytes[7] = 0x02;
				userinfoBytes[8] = 0x58;
			}

			byte[] heightBytes = new byte[4];
			if (userinfos.getHeight() > 0) {
				float height = userinfos.getHeight();
				height = (height > 3) ? 3f : height;
				height = height < 0.5 ? 0.5f : height;
				String heightHex = CommandUtils.toHexString(height);
				heightBytes = BleUtils.parseHexString(heightHex);

				userinfoBytes[9] = heightBytes[0];
				userinfoBytes[10] = heightBytes[1];
				userinfoBytes[11] = heightBytes[2];
				userinfoBytes[12] = heightBytes[3];
			} else {
				userinfoBytes[9] = (byte) 0xFE;
				userinfoBytes[10] = 0x00;
				userinfoBytes[11] = 0x00;
				userinfoBytes[12] = (byte) 0xAF;
			}

			userinfoBytes[13] = (byte) userinfos.getTargetState().getValue();

			byte[] weekTargetBytes = new byte[4];
			String targetHexString = "";
			if (userinfos.getTargetState() == PedometerTargetState.STEP) {
				// Same weekly-target encoding as buildUserInfoCommand; an unmatched target kind
				// leaves four zero bytes.
				targetHexString = Long.toHexString(userinfos.getWeekTargetSteps());
				targetHexString = CommandUtils.padHexString(targetHexString, 8);
			} else if (userinfos.getTargetState() == PedometerTargetState.CALORIES_KAL) {
				targetHexString = CommandUtils.toHexString(userinfos.getWeekTargetCalories());
			} else if (userinfos.getTargetState() == PedometerTargetState.DISTANCE_M) {
				targetHexString = CommandUtils.toHexString(userinfos.getWeekTargetDistance());
			} else if (userinfos.getTargetState() == PedometerTargetState.EXERCISE_AMOUNT) {
				targetHexString = CommandUtils.toHexString(userinfos.getWeekTargetExerciseAmount());
			}
			if (targetHexString != null && targetHexString.length() > 1) {
				byte[] targetBytes = BleUtils.parseHexString(targetHexString);
				weekTargetBytes = targetBytes;
			}
			userinfoBytes[14] = weekTargetBytes[0];
			userinfoBytes[15] = weekTargetBytes[1];
			userinfoBytes[16] = weekTargetBytes[2];
			userinfoBytes[17] = weekTargetBytes[3];

			userinfoBytes[18] = (byte) 0x00;
			userinfoBytes[19] = (byte) 0x00;

			userinfoBytes[20] = (byte) 0x00;
			userinfoBytes[21] = (byte) 0x00;

			if (userinfos.isClearData()) {
				userinfoBytes[21] = (byte) 0x01;
			}

			userinfoBytes[22] = (byte) 0x00;
			userinfoBytes[23] = (byte) 0x01;
			// Detection defaults to on (1) and is cleared only when the user info disables it.
			if (!userinfos.isEnableHeartRateDetect()) {
				userinfoBytes[23] = (byte) 0x00;
			}
			// Times are "HH:mm", so the default "08:00" gives 8 then 0, and "22:00" gives 22 then
			// 0. A null or colon-free time sends 0.
			userinfoBytes[24] = (byte) parseHour(userinfos.getDisableDetectStartTime());
			userinfoBytes[25] = (byte) parseMinute(userinfos.getDisableDetectStartTime());

			userinfoBytes[26] = (byte) parseHour(userinfos.getDisableDetectEndTime());
			userinfoBytes[27] = (byte) parseMinute(userinfos.getDisableDetectEndTime());
		}
		return userinfoBytes;
	}

	/**
	 * Sport text comes first, then the token; both must be hex text, decoded the same way as in
	 * buildAuthRequest.
	 */
	public static byte[] buildTokenCommand(String token, String sport) {
		String data =  sport + token;
		char[] bytesTo = data.toCharArray();
		return BleUtils.hexCharsToBytes(bytesTo);

	}

	/**
	 * Parses the password from hex text and XORs its first four bytes with the first four random
	 * bytes, so 0x12 ^ 0x34 gives 0x26. Logs and returns null if either input is null; both need
	 * at least four bytes.
	 */
	private static byte[] xorPassword(String rawPassword, byte[] pingRandomBytes) {
		byte[] passwordBytes = BleUtils.parseHexString(rawPassword);
		if (passwordBytes == null || pingRandomBytes == null) {
			BleLog.log(PedometerCommands.class, "Error,the password is null ? " + (passwordBytes == null) + " or randomNumber is null ?" + (pingRandomBytes == null),
					3);
			return null;
		}

		byte hashedBytes[] = new byte[] { (byte) (passwordBytes[0] ^ pingRandomBytes[0]), (byte) (passwordBytes[1] ^ pingRandomBytes[1]),
				(byte) (passwordBytes[2] ^ pingRandomBytes[2]), (byte) (passwordBytes[3] ^ pingRandomBytes[3]) };
		return hashedBytes;
	}

	/**
	 * Returns null for a null or empty list. Otherwise the header is [cmd, 1, 1, list size],
	 * followed by a 12-byte record per reminder: index, on or off, start hour, start minute, end
	 * hour, end minute, duration, day mask, vibration mode, vibration duration (capped at 60) and
	 * two intensities.
	 */
	public static byte[] buildSedentaryCommand(List<PedometerSedentaryInfo> sedentaryInfos) {
		if (sedentaryInfos != null && sedentaryInfos.size() > 0) {
			int commandValue = PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue();

			int currentSedentaryNumber = sedentaryInfos.size();

			byte[] bytes = new byte[currentSedentaryNumber * 12 + 4];
			bytes[0] = (byte) commandValue;
			bytes[1] = (byte) 0x01;
			bytes[2] = (byte) 0x01;
			bytes[3] = (byte) currentSedentaryNumber;

			int p = 4;
			int sedentariesLength = sedentaryInfos.size();

			// at most three sedentary reminders are sent
			if (sedentariesLength < 3) {
				sedentariesLength = sedentaryInfos.size();
			} else {
				sedentariesLength = 3;
			}

			// As in buildAlarmClockCommand, the write position is p + j. Here p grows by 11 per
			// record, so record 0 spans bytes 4 to 15 and record 1 starts at 16. A null entry
			// writes only its index byte.
			for (int j = 0; j < sedentariesLength; j++) {
				bytes[p + j] = (byte) j;
				p = p + 1;
				PedometerSedentaryInfo sedentaryInfo = sedentaryInfos.get(j);

				if (sedentaryInfo == null) {
					continue;
				}
				bytes[p + j] = (byte) 0x00;
				if (sedentaryInfo.isEnableSedentaryReminder()) {
					bytes[p + j] = (byte) 0x01;
				}

				String reminderStartTime = sedentaryInfo.getReminderStartTime();
				String reminderEndTime = sedentaryInfo.getReminderEndTime();
				p++;
				bytes[(p++) + j] = (byte) parseHour(reminderStartTime);
				bytes[(p++) + j] = (byte) parseMinute(reminderStartTime);
				bytes[(p++) + j] = (byte) parseHour(reminderEndTime);
				bytes[(p++) + j] = (byte) parseMinute(reminderEndTime);

				// The sent duration is the smaller of the reminder span and
				// getEnableSedentaryTime. For 09:00 to 10:30 with 60, the span is 90 and 60 is
				// sent. A window crossing midnight, such as 22:00 to 06:00, gives -960 and sends
				// 0.
				int duration = calculateDurationMinutes(reminderStartTime, reminderEndTime);
				if (duration < 0) {
					duration = 0;
				} else if (sedentaryInfo.getEnableSedentaryTime() < duration) {
					duration = sedentaryInfo.getEnableSedentaryTime();
				}

				// The cast keeps only the low 8 bits, so durations from 128 to 255 read as
				// negative bytes in Java but keep their bit pattern.
				bytes[(p++) + j] = (byte) duration;

				bytes[(p++) + j] = buildWeekDayMask(sedentaryInfo.getRepeatDay());

				bytes[(p++) + j] = (byte) sedentaryInfo.getVibrationMode().getValue();
				bytes[(p++) + j] = (byte) ((sedentaryInfo.getVibrationDuration() > 60) ? 60 : (sedentaryInfo.getVibrationDuration()));
				bytes[(p++) + j] = (byte) (sedentaryInfo.getVibrationIntensity1());
				bytes[p + j] = (byte) (sedentaryInfo.getVibrationIntensity2());
			}

			return bytes;
		}
		return null;
	}

	/**
	 * ORs one bit per listed day. MONDAY plus FRIDAY gives 0x11, and a repeated day changes
	 * nothing. Null or empty lists give 0, and bit 0x80 is never set.
	 */
	public static byte buildWeekDayMask(List<WeekDay> repeatDay) {
		byte currentDayMark = (byte) 0x00;
		if (repeatDay != null && repeatDay.size() > 0) {
			for (int i = 0; i < repeatDay.size(); i++) {
				WeekDay weekDay = repeatDay.get(i);
				// one bit per day, Monday is the lowest bit
				switch (weekDay) {
				case MONDAY:
					currentDayMark |= 0x01;
					break;
				case TUESDAY:
					currentDayMark |= 0x02;
					break;
				case WEDNESDAY:
					currentDayMark |= 0x04;
					break;
				case THURSDAY:
					currentDayMark |= 0x08;
					break;
				case FRIDAY:
					currentDayMark |= 0x10;
					break;
				case SATURDAY:
					currentDayMark |= 0x20;
					break;
				case SUNDAY:
					currentDayMark |= 0x40;
					break;
				default:
					break;
				}
			}
		}
		return currentDayMark;
	}

	/**
	 * Returns end minus start in minutes, so "09:15" to "10:00" gives 45. The result is 0 if
	 * either time is null or has no colon, and negative when the end is earlier in the day.
	 */
	public static int calculateDurationMinutes(String reminderStartTime, String reminderEndTime) {
		int duration = 0;
		if (reminderStartTime != null && reminderStartTime.lastIndexOf(":") != -1 // 格式为：11:00
				&& reminderEndTime != null && reminderEndTime.lastIndexOf(":") != -1) // 格式为：11:00
		{
			int startHour = parseHour(reminderStartTime);
			int startMinute = parseMinute(reminderStartTime);
			int endHour = parseHour(reminderEndTime);
			int endMinute = parseMinute(reminderEndTime);
			int startTime = startHour * 60 + startMinute;
			int endTime = endHour * 60 + endMinute;

			duration = endTime - startTime;
		}
		return duration;
	}

	/**
	 * After an optional "AA01" prefix, hex characters 4 and 5 (the third byte) must equal 01.
	 * "AA0120C001" leaves "20C001", reads 01 and returns true. Null or text shorter than 6
	 * characters returns false.
	 */
	public static boolean isSuccessResponse(String value) {
		if (value != null) {
			String tmp = new String(value);
			if (value.startsWith("AA01")) {
				tmp = tmp.substring(4);
			}
			if (tmp.length() >= 6) {
				String resultHex = tmp.substring(4, 6);
				int resultValue = Integer.parseInt(resultHex, 16);
				if (resultValue == 0x01) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Five bytes: the 0x02 UTC command, then the first four bytes from PacketParser.getUtcBytes.
	 */
	public static byte[] buildUtcCommand() {
		byte bytesTime[] = PacketParser.getUtcBytes();
		byte[] currentTimeBytes = new byte[5];
		currentTimeBytes[0] = DOWNLOAD_INFORMATION_UTC_COMMAND;
		currentTimeBytes[1] = bytesTime[0];
		currentTimeBytes[2] = bytesTime[1];
		currentTimeBytes[3] = bytesTime[2];
		currentTimeBytes[4] = bytesTime[3];
		return currentTimeBytes;
	}

	/**
	 * Parses the text before the last colon, so "08:30" gives 8 and "1:2:3" leaves "1:2", which
	 * Integer.parseInt rejects with an exception. Null or colon-free text gives 0.
	 */
	public static int parseHour(String time) {
		int hour = 0;
		if (time != null && time.lastIndexOf(":") != -1) {
			String hourStr = time.substring(0, time.lastIndexOf(":"));
			hour = Integer.parseInt(hourStr);
		}
		return hour;
	}

	/**
	 * A single byte holding the 0x22 command, with no payload.
	 */
	public static byte[] buildEnableDisconnectCommand() {
		byte[] currentTimeBytes = new byte[1];
		currentTimeBytes[0] = DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND;
		return currentTimeBytes;
	}

	/**
	 * Parses the text after the last colon, so "08:05" gives 5. A trailing colon, as in "08:",
	 * leaves an empty string, and Integer.parseInt throws.
	 */
	public static int parseMinute(String time) {
		int minite = 0;
		if (time != null && time.lastIndexOf(":") != -1) {
			String miniteStr = time.substring(time.lastIndexOf(":") + 1, time.length());
			minite = Integer.parseInt(miniteStr);
		}
		return minite;
	}
	
	/**
	 * Builds an 8-byte frame header and appends a serialized InitRequest. Header bytes 2 and 6
	 * stay zero.
	 */
	public static byte[] buildInitPacket()
	{
		byte[] initPacket = new byte[8];
		int packageLength = 0;
		
		/// 帧头
		initPacket[0] = (byte) 0xFE;
		
		///版本号
		initPacket[1] = (byte) 0x01;
		
		///长度
		initPacket[3] = (byte) 0x0E;
		
		///端口号
		initPacket[4] = (byte) 0x4E;
		
		///消息类型
		initPacket[5] = (byte) 0x21;
		
		///平台ID
		initPacket[7] = (byte) 0x01;
		
		// The request carries the header from buildHeaderProto and the UTF-8 text "0", which is
		// the single byte 0x30.
		com.calrovia.ble.push.proto.InitRequestBuilder builder = com.calrovia.ble.push.proto.InitRequest.newBuilder();
		
		builder.setHeader(PedometerCommands.buildHeaderProto());
		
		builder.setData(ByteString.copyFromUtf8("0"));
		
		byte[] data = builder.build().toByteArray();
		
		// Byte 3 starts at 0x0E and is overwritten with the whole frame length, header included.
		// Only the low 8 bits survive the cast, so a 270-byte frame would record 14.
		initPacket = BleUtils.concatBytes(initPacket, data);
		packageLength = initPacket.length;
		initPacket[3]=(byte)packageLength;
		
		return initPacket;
	}

	/**
	 * Parses the id from hex text and sends 0x21 followed by its first four bytes, so "0A0B0C0D"
	 * gives 21 0A 0B 0C 0D. A null or empty id returns null; a non-empty id must parse to at least
	 * four bytes.
	 */
	public static byte[] buildBroadcastIdCommand(String broadcastId) {
		byte[] enableFlightModelBytes = null;
		if (broadcastId != null && broadcastId.length() > 0) {
			byte[] bytesId = BleUtils.parseHexString(broadcastId);
			enableFlightModelBytes = new byte[5];
			enableFlightModelBytes[0] = DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND;
			enableFlightModelBytes[1] = bytesId[0];
			enableFlightModelBytes[2] = bytesId[1];
			enableFlightModelBytes[3] = bytesId[2];
			enableFlightModelBytes[4] = bytesId[3];
		}
		return enableFlightModelBytes;
	}
	
	/**
	 * Sets only the version field (1) and leaves every other header field unset.
	 */
	private static RequestHeader buildHeaderProto() {
		RequestHeaderBuilder builder = RequestHeader.newBuilder();
		builder.setVersion(1);

		return builder.build();
	}
}
