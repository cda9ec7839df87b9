/*
 * Mutable record of one blood-oxygen reading from a pedometer, holding device identifiers, the
 * reading time as both a long and a Date, and an oxygen value alongside a heart rate.
 */
package com.calrovia.ble.bean;

import java.util.Date;

/**
 * A blood oxygen reading.
 */
public class PedometerOxygen {

	private String deviceId;
	private String broadcastId;
	/**
	 * utc and measureTime are set through separate setters, so nothing keeps them in step.
	 */
	private long utc;
	private Date measureTime;
	/**
	 * Both readings are plain ints that default to 0 and have no range check.
	 */
	private int oxygen;
	private int heartRate;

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

	public int getOxygen() {
		return oxygen;
	}

	public void setOxygen(int oxygen) {
		this.oxygen = oxygen;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	@Override
	public String toString() {
		return "PedometerOxygen [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", oxygen=" + oxygen + ", heartRate=" + heartRate + "]";
	}
}
