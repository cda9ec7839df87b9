/*
 * Mutable record of heart-rate zone totals for one pedometer reading, pairing device identifiers
 * and a timestamp with three integer counters. Only plain getters and setters touch the fields, so
 * nothing checks that the counters are non-negative or relates them to each other, and toString
 * prints all seven fields.
 */
package com.calrovia.ble.bean;

import java.util.Date;

/**
 * Minutes spent in each of the three heart-rate zones.
 */
public class PedometerHeartRateStatisticsData {

	private String deviceId;
	private String broadcastId;
	private long utc;
	private Date measureTime;
	/**
	 * The three ranges are independent ints that default to 0, so a record whose setters were
	 * never called reports zero in every zone rather than a missing value.
	 */
	private int heartRateRange1;
	private int heartRateRange2;
	private int heartRateRange3;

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

	public int getHeartRateRange1() {
		return heartRateRange1;
	}

	public void setHeartRateRange1(int heartRateRange1) {
		this.heartRateRange1 = heartRateRange1;
	}

	public int getHeartRateRange2() {
		return heartRateRange2;
	}

	public void setHeartRateRange2(int heartRateRange2) {
		this.heartRateRange2 = heartRateRange2;
	}

	public int getHeartRateRange3() {
		return heartRateRange3;
	}

	public void setHeartRateRange3(int heartRateRange3) {
		this.heartRateRange3 = heartRateRange3;
	}

	@Override
	public String toString() {
		return "PedometerHeartRateStatisticsData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", heartRateRange1=" + heartRateRange1 + ", heartRateRange2=" + heartRateRange2 + ", heartRateRange3=" + heartRateRange3 + "]";
	}
}
