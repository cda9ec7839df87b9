/*
 * Holds the settings for an incoming-call reminder on a pedometer. remindType is a bare int with
 * no meaning given here. The vibration is described by a delay before it starts, a mode, a
 * duration and two intensity values, as in PedometerAlarmClock. Nothing is checked or converted;
 * the values are stored exactly as set.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;

/**
 * Incoming call reminder settings.
 */
public class PedometerCallReminderInfo {

	private int remindType;
	/**
	 * A delay before vibrating, distinct from vibrationTime, which is how long it lasts.
	 */
	private int vibrationDelay;
	private VibrationMode vibrationMode;
	private int vibrationTime;
	/**
	 * Two intensity values are kept side by side; this class does not fix which phase of the mode
	 * each applies to.
	 */
	private int vibrationIntensity1;
	private int vibrationIntensity2;

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	public int getVibrationDelay() {
		return vibrationDelay;
	}

	public void setVibrationDelay(int vibrationDelay) {
		this.vibrationDelay = vibrationDelay;
	}

	public VibrationMode getVibrationMode() {
		return vibrationMode;
	}

	public void setVibrationMode(VibrationMode vibrationMode) {
		this.vibrationMode = vibrationMode;
	}

	public int getVibrationTime() {
		return vibrationTime;
	}

	public void setVibrationTime(int vibrationTime) {
		this.vibrationTime = vibrationTime;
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

	@Override
	public String toString() {
		return "PedometerCallReminderInfo [remindType=" + remindType + ", vibrationDelay=" + vibrationDelay + ", vibrationMode=" + vibrationMode + ", vibrationTime=" + vibrationTime + ", vibrationIntensity1=" + vibrationIntensity1 + ", vibrationIntensity2=" + vibrationIntensity2 + "]";
	}
}
