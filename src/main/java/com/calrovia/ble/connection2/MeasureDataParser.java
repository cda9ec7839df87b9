/*
 * Converts raw device frames into the measurement beans. parsePedometerPacket decodes a hex
 * pedometer frame by its PacketProfile and returns a list for daily and hourly records or a single
 * bean otherwise. parseMeasurement picks cuff, height ruler, kitchen scale, A3 or A2 scale by
 * device type and protocol, and stamps the time of parsing rather than a device time. Both read
 * fields through the small byte helpers and turn an out-of-bounds read from a short frame into
 * null instead of an exception.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The measurement frames of the devices as the beans ReceiveDataCallback delivers. Numbers are
 * big-endian unless the frame is a Bluetooth SIG measurement (little-endian, IEEE-11073 SFLOAT).
 * <p>
 * Pedometer frames (hex, first byte the command of the PacketProfile):
 * <ul>
 * <li>daily / hourly data: count (1), then per record utc (4), walk steps (4), run steps (2),
 * calories (4, 0.1 kcal), distance (4, m), exercise time (1, min), battery (1, %)</li>
 * <li>sleep, heart rate, running calories: remaining count (2), utc (4), seconds between samples (2),
 * one byte per sample (calories in 0.1 kcal)</li>
 * <li>heart-rate statistics: utc (4), minutes in zone 1, 2, 3 (2 each)</li>
 * <li>oxygen: utc (4), oxygen % (1), heart rate (1); running status: utc (4), status (1);
 * swimming: utc (4), laps (2), time (2, s), calories (2, 0.1 kcal)</li>
 * </ul>
 * Scales and cuffs (bytes): flags (1) then the SIG fields: weight (2, 0.005 kg) [, impedance
 * (2, 0.1 ohm), body fat (2, 0.1 %), water (2, 0.1 %), muscle (2, 0.1 %), bone (2, 0.1 kg),
 * basal metabolism (2, kcal)] for the A3 fat scales; systolic, diastolic, mean arterial pressure
 * (SFLOAT each), pulse (SFLOAT), irregular pulse flag (1) for the cuffs.
 */
public final class MeasureDataParser {

	private MeasureDataParser() {
	}

	/**
	 * Reads length bytes big-endian: bytes 01 02 give 258. With length 4 a set top bit makes the
	 * int negative, which is why callers mask utc with 0xffffffffL.
	 */
	private static int readInt(byte[] b, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Little-endian 16 bits, always in 0..65535: bytes 34 12 give 0x1234 = 4660.
	 */
	private static int readLe16(byte[] b, int offset) {
		return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8);
	}

	/** IEEE-11073 16-bit float: 4-bit signed exponent, 12-bit signed mantissa. */
	static float readSfloat(byte[] b, int offset) {
		int raw = readLe16(b, offset);
		int mantissa = raw & 0x0fff;
		// raw is at most 0xFFFF, so the shift gives an unsigned 0..15 that is sign-corrected
		// below.
		int exponent = raw >> 12;
		if (mantissa >= 0x0800) {
			mantissa -= 0x1000;
		}
		if (exponent >= 0x8) {
			exponent -= 0x10;
		}
		// Example: bytes 7D F0 give raw 0xF07D, mantissa 125 and exponent 15, which becomes -1, so
		// the result is 12.5.
		return (float) (mantissa * Math.pow(10, exponent));
	}

	private static String now() {
		// A new formatter is made per call because a shared SimpleDateFormat would not be
		// thread-safe; the value is the phone's local time at parsing.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** One pedometer frame; null when the profile carries no measurement or the frame is short. */
	public static Object parsePedometerPacket(String hex, PacketProfile profile, LsDeviceInfo device) {
		byte[] b = BleUtils.hexToBytes(hex);
		// A null byte array or a null profile yields null.
		if (b == null || profile == null) {
			return null;
		}
		String deviceId = device == null ? null : device.getDeviceId();
		String broadcastId = device == null ? null : device.getBroadcastID();
		try {
			switch (profile) {
			case DAILY_MEASUREMENT_DATA:
			case PER_HOUR_MEASUREMENT_DATA: {
				int count = b[1] & 0xff;
				List<PedometerData> list = new ArrayList<PedometerData>();
				// Records are 20 bytes long and start at offset 2; the loop stops at count or at
				// the first record that does not fit. Example: count 3 in a 45-byte frame reads
				// offsets 2 and 22, then 42 + 20 > 45 ends it with two records.
				for (int i = 0, p = 2; i < count && p + 20 <= b.length; i++, p += 20) {
					PedometerData data = new PedometerData();
					data.setDeviceId(deviceId);
					data.setBroadcastId(broadcastId);
					// Seconds since the epoch, masked to unsigned and multiplied by 1000 for Date.
					long utc = readInt(b, p, 4) & 0xffffffffL;
					data.setUtc(utc);
					data.setMeasureTime(new Date(utc * 1000));
					data.setWalkSteps(readInt(b, p + 4, 4));
					data.setRunSteps(readInt(b, p + 8, 2));
					// A raw 1234 becomes 123.4 kcal.
					data.setCalories(readInt(b, p + 10, 4) / 10.0);
					data.setDistance(readInt(b, p + 14, 4));
					data.setExerciseTime(b[p + 18] & 0xff);
					data.setBattery(b[p + 19] & 0xff);
					list.add(data);
				}
				return list;
			}
			case SLEEP_DATA:
			case HEART_RATE_DATA:
			case RUNNING_HEART_RATE_DATA:
			case RUNNING_CALORIE_DATA: {
				int remain = readInt(b, 1, 2);
				long utc = readInt(b, 3, 4) & 0xffffffffL;
				int delta = readInt(b, 7, 2);
				List<Integer> samples = new ArrayList<Integer>();
				// Every byte after offset 8 is one sample; a 9-byte frame gives an empty list.
				for (int p = 9; p < b.length; p++) {
					samples.add(b[p] & 0xff);
				}
				// SLEEP_DATA and RUNNING_CALORIE_DATA get their own beans; both heart-rate
				// profiles share PedometerHeartRateData.
				if (profile == PacketProfile.SLEEP_DATA) {
					PedometerSleepData sleep = new PedometerSleepData();
					sleep.setDeviceId(deviceId);
					sleep.setBroadcastId(broadcastId);
					sleep.setUtc(utc);
					sleep.setMeasureTime(new Date(utc * 1000));
					sleep.setDeltaUtc(delta);
					sleep.setRemainCount(remain);
					sleep.setSleeps(samples);
					return sleep;
				}
				if (profile == PacketProfile.RUNNING_CALORIE_DATA) {
					PedometerRunningCalorieData calorie = new PedometerRunningCalorieData();
					calorie.setDeviceId(deviceId);
					calorie.setBroadcastId(broadcastId);
					calorie.setUtc(utc);
					calorie.setMeasureTime(new Date(utc * 1000));
					calorie.setDeltaUtc(delta);
					calorie.setRemainCount(remain);
					List<Double> calories = new ArrayList<Double>();
					for (Integer s : samples) {
						calories.add(s / 10.0);
					}
					calorie.setCalories(calories);
					return calorie;
				}
				PedometerHeartRateData heart = new PedometerHeartRateData();
				heart.setDeviceId(deviceId);
				heart.setBroadcastId(broadcastId);
				heart.setUtc(utc);
				heart.setMeasureTime(new Date(utc * 1000));
				heart.setDeltaUtc(delta);
				heart.setRemainCount(remain);
				heart.setHeartRates(samples);
				return heart;
			}
			case HEART_RATE_STATISTICS: {
				PedometerHeartRateStatisticsData stats = new PedometerHeartRateStatisticsData();
				long utc = readInt(b, 1, 4) & 0xffffffffL;
				stats.setDeviceId(deviceId);
				stats.setBroadcastId(broadcastId);
				stats.setUtc(utc);
				stats.setMeasureTime(new Date(utc * 1000));
				stats.setHeartRateRange1(readInt(b, 5, 2));
				stats.setHeartRateRange2(readInt(b, 7, 2));
				stats.setHeartRateRange3(readInt(b, 9, 2));
				return stats;
			}
			case BLOOD_OXYGEN_DATA: {
				PedometerOxygen oxygen = new PedometerOxygen();
				long utc = readInt(b, 1, 4) & 0xffffffffL;
				oxygen.setDeviceId(deviceId);
				oxygen.setBroadcastId(broadcastId);
				oxygen.setUtc(utc);
				oxygen.setMeasureTime(new Date(utc * 1000));
				oxygen.setOxygen(b[5] & 0xff);
				oxygen.setHeartRate(b[6] & 0xff);
				return oxygen;
			}
			case RUNNING_STATUS_DATA: {
				PedometerRunningStatus status = new PedometerRunningStatus();
				long utc = readInt(b, 1, 4) & 0xffffffffL;
				status.setDeviceId(deviceId);
				status.setBroadcastId(broadcastId);
				status.setUtc(utc);
				status.setMeasureTime(new Date(utc * 1000));
				status.setRunningStatus(b[5] & 0xff);
				return status;
			}
			case SWIMMING_LAPS: {
				SwimmingData swim = new SwimmingData();
				long utc = readInt(b, 1, 4) & 0xffffffffL;
				swim.setDeviceId(deviceId);
				swim.setBroadcastId(broadcastId);
				swim.setUtc(utc);
				swim.setMeasureTime(new Date(utc * 1000));
				swim.setLaps(readInt(b, 5, 2));
				swim.setSwimmingTime(readInt(b, 7, 2));
				swim.setCalories(readInt(b, 9, 2) / 10.0);
				return swim;
			}
			default:
				return null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/** One notification of a scale, height ruler or cuff; null when the frame is short or unknown. */
	public static Object parseMeasurement(LsDeviceInfo device, byte[] b, UUID characteristic) {
		// Three bytes are the least any branch reads, the flags byte and one 16-bit field; shorter
		// frames that still miss fields end in the catch below.
		if (device == null || b == null || b.length < 3) {
			return null;
		}
		String type = device.getDeviceType();
		String deviceId = device.getDeviceId();
		String broadcastId = device.getBroadcastID();
		try {
			// The cuff check comes first, by device type 08 or by the protocol string, so such a
			// device never reaches the weight branches.
			if ("08".equals(type) || ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString().equals(device.getProtocolType())) {
				BloodPressureData data = new BloodPressureData();
				data.setDeviceId(deviceId);
				data.setBroadcastId(broadcastId);
				data.setDate(now());
				data.setSystolic(readSfloat(b, 1));
				data.setDiastolic(readSfloat(b, 3));
				data.setMeanArterialPressure(readSfloat(b, 5));
				data.setPulseRate(readSfloat(b, 7));
				// The irregular-pulse byte is optional and taken as 0 when the frame has only 9
				// bytes.
				data.setIrregularPulse(b.length > 9 ? b[9] & 0xff : 0);
				return data;
			}
			// Computed before the type checks but used only by the scale branches: raw 15000 gives
			// 75.0 kg.
			double weight = readLe16(b, 1) * 0.005;
			if ("03".equals(type)) {
				HeightData data = new HeightData();
				data.setDeviceId(deviceId);
				data.setBroadcastId(broadcastId);
				data.setDate(now());
				// The raw value is divided by 1000: 1750 gives 1.75 m.
				data.setHeight(readLe16(b, 1) / 1000.0);
				data.setUnit("m");
				return data;
			}
			if ("09".equals(type)) {
				KitchenScaleData data = new KitchenScaleData();
				data.setDeviceId(deviceId);
				data.setBroadcastId(broadcastId);
				data.setDate(now());
				// The raw 16-bit value is reported as grams without scaling.
				data.setWeight(readLe16(b, 1));
				data.setUnit("g");
				return data;
			}
			// A type 02 frame shorter than 15 bytes falls through to the A2 bean.
			if (b.length >= 15 && "02".equals(type)) {
				WeightData_A3 data = new WeightData_A3();
				data.setDeviceId(deviceId);
				data.setBroadcastId(broadcastId);
				data.setDate(now());
				data.setUserId(device.getDeviceUserNumber());
				data.setWeight(weight);
				data.setImpedance(readLe16(b, 3) / 10.0);
				data.setPbf(readLe16(b, 5) / 10.0);
				data.setBodyWaterRatio(readLe16(b, 7) / 10.0);
				data.setMuscleMassRatio(readLe16(b, 9) / 10.0);
				data.setBoneDensity(readLe16(b, 11) / 10.0);
				data.setBasalMetabolism(readLe16(b, 13));
				return data;
			}
			// Every frame not matched above becomes WeightData_A2, whatever the device type.
			WeightData_A2 data = new WeightData_A2();
			data.setDeviceId(deviceId);
			data.setBroadcastId(broadcastId);
			data.setDate(now());
			data.setUserId(device.getDeviceUserNumber());
			data.setWeight(weight);
			// Resistance and body fat are set only when bytes 3 to 6 are present.
			if (b.length >= 7) {
				data.setResistance(readLe16(b, 3) / 10.0);
				data.setPbf(readLe16(b, 5) / 10.0);
			}
			return data;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}
}
