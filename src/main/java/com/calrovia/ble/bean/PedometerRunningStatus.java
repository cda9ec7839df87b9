/*
 * Mutable event record that pairs a pedometer's identifiers and a timestamp, kept both as a long
 * and as a Date, with an int status code; it has only plain accessors and a toString.
 */
package com.calrovia.ble.bean;

import java.util.Date;

/**
 * A running start or stop reported by a pedometer.
 */
public class PedometerRunningStatus {

	private String deviceId;
	private String broadcastId;
	private long utc;
	private Date measureTime;
	/**
	 * The status is a bare int with no constants or checks here, and it defaults to 0 when the
	 * setter is never called.
	 */
	private int runningStatus;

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

	public int getRunningStatus() {
		return runningStatus;
	}

	public void setRunningStatus(int runningStatus) {
		this.runningStatus = runningStatus;
	}

	@Override
	public String toString() {
		return "PedometerRunningStatus [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", runningStatus=" + runningStatus + "]";
	}
}
