/*
 * Holds one pedometer alarm clock as a switch, "HH:mm" time, repeat days and vibration settings.
 * The slot-1 setters turn older numeric inputs into these fields, using PedometerCommands to read
 * and write the time. Because each of setHour1 and setMinute1 keeps the other half of the current
 * time, they can be called in either order.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.bean.constant.WeekDay;
import java.util.ArrayList;
import java.util.List;

/**
 * An alarm clock; time is "HH:mm". The slot-1 setters of older callers write the same fields.
 */
public class PedometerAlarmClock {

	private String deviceId;
	private String memberId;
	private boolean enableSwitch;
	private String time;
	/**
	 * Stored as given; setDay1 replaces it with a new list and does not merge.
	 */
	private List<WeekDay> repeatDay;
	private VibrationMode vibrationMode;
	private int vibrationDuration;
	/**
	 * The two intensities are separate values; this class sets no range for either.
	 */
	private int vibrationIntensity1;
	private int vibrationIntensity2;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public boolean isEnableSwitch() {
		return enableSwitch;
	}

	public void setEnableSwitch(boolean enableSwitch) {
		this.enableSwitch = enableSwitch;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<WeekDay> getRepeatDay() {
		return repeatDay;
	}

	public void setRepeatDay(List<WeekDay> repeatDay) {
		this.repeatDay = repeatDay;
	}

	public VibrationMode getVibrationMode() {
		return vibrationMode;
	}

	public void setVibrationMode(VibrationMode vibrationMode) {
		this.vibrationMode = vibrationMode;
	}

	public int getVibrationDuration() {
		return vibrationDuration;
	}

	public void setVibrationDuration(int vibrationDuration) {
		this.vibrationDuration = vibrationDuration;
	}

	public int getVibrationIntensity1() {
		return vibrationIntensity1;
	}

	public void setVibrationIntensity1(int vibrationIntensity1) {
		this.vibrationIntensity1 = vibrationIntensity1;
	}

	public int getVibrationIntensity2() {
		return vibrationIntensity2;
	}

	public void setVibrationIntensity2(int vibrationIntensity2) {
		this.vibrationIntensity2 = vibrationIntensity2;
	}

	public void setSwitch1(int switch1) {
		// Only 1 turns the alarm on; 0 or any other number turns it off.
		this.enableSwitch = switch1 == 1;
	}

	/**
	 * day1 is a weekday mask, Monday the lowest bit, as PedometerCommands.buildWeekDayMask makes it.
	 */
	public void setDay1(int day1) {
		List<WeekDay> days = new ArrayList<WeekDay>();
		// Example: day1 = 5, binary 101, sets bits 0 and 2, so the first and third WeekDay values
		// are added. Bits above the last WeekDay ordinal are ignored, and 0 gives an empty list.
		for (WeekDay day : WeekDay.values()) {
			if ((day1 & (1 << day.ordinal())) != 0) {
				days.add(day);
			}
		}
		this.repeatDay = days;
	}

	public void setHour1(int hour1) {
		// Keeps the minute already in time: with "07:30", setHour1(9) gives "09:30". %02d only
		// pads, so 25 gives "25:30" with no range check.
		this.time = String.format("%02d:%02d", hour1, PedometerCommands.parseMinute(time));
	}

	public void setMinute1(int minute1) {
		// Keeps the hour already in time: with "07:30", setMinute1(5) gives "07:05".
		this.time = String.format("%02d:%02d", PedometerCommands.parseHour(time), minute1);
	}

	@Override
	public String toString() {
		return "PedometerAlarmClock [deviceId=" + deviceId + ", memberId=" + memberId + ", enableSwitch=" + enableSwitch + ", time=" + time + ", repeatDay=" + repeatDay + ", vibrationMode=" + vibrationMode + ", vibrationDuration=" + vibrationDuration + ", vibrationIntensity1=" + vibrationIntensity1 + ", vibrationIntensity2=" + vibrationIntensity2 + "]";
	}
}
