/*
 * Mutable holder for a batch of running-calorie samples: identifiers, a start time in two forms,
 * the spacing between samples, a remaining count and the sample list. It mirrors
 * PedometerHeartRateData but has no sendingPeriod and holds Double values.
 */
package com.calrovia.ble.bean;

import java.util.Date;
import java.util.List;

/**
 * Calories burned while running, sampled every deltaUtc seconds.
 */
public class PedometerRunningCalorieData {

	private String deviceId;
	private String broadcastId;
	private long utc;
	private Date measureTime;
	/**
	 * With utc 2000 and deltaUtc 30, the class comment places calories index 3 at 2000 + 3 × 30 =
	 * 2090.
	 */
	private int deltaUtc;
	private int remainCount;
	private List<Double> calories;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	public Date getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(Date measureTime) {
		this.measureTime = measureTime;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public List<Double> getCalories() {
		return calories;
	}

	/**
	 * The list reference is stored as given, so edits the caller makes afterwards show through
	 * getCalories and toString.
	 */
	public void setCalories(List<Double> calories) {
		this.calories = calories;
	}

	@Override
	public String toString() {
		return "PedometerRunningCalorieData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", deltaUtc=" + deltaUtc + ", remainCount=" + remainCount + ", calories=" + calories + "]";
	}
}
