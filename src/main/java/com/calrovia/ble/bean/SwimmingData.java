/*
 * Mutable record of one swimming session from a pedometer, holding identifiers, a timestamp as
 * both a long and a Date, a lap count, a time value and a calorie total. Only plain accessors and
 * toString touch the fields, so nothing derives calories or time from laps.
 */
package com.calrovia.ble.bean;

import java.util.Date;

/**
 * Swimming laps reported by a pedometer.
 */
public class SwimmingData {

	private String deviceId;
	private String broadcastId;
	private long utc;
	private Date measureTime;
	private int laps;
	/**
	 * swimmingTime is an int and calories a double, both defaulting to 0 with no range check, and
	 * no code here fixes a unit for either.
	 */
	private int swimmingTime;
	private double calories;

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

	public int getLaps() {
		return laps;
	}

	public void setLaps(int laps) {
		this.laps = laps;
	}

	public int getSwimmingTime() {
		return swimmingTime;
	}

	public void setSwimmingTime(int swimmingTime) {
		this.swimmingTime = swimmingTime;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	@Override
	public String toString() {
		return "SwimmingData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", laps=" + laps + ", swimmingTime=" + swimmingTime + ", calories=" + calories + "]";
	}
}
