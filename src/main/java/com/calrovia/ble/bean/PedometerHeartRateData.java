/*
 * Mutable holder for one batch of pedometer heart-rate samples: device identifiers, a start time
 * kept both as a long and as a Date, the spacing between samples, a remaining count, a sending
 * period and the sample list. Fields pass only through plain accessors with no validation or
 * derived values, and toString prints all eight.
 */
package com.calrovia.ble.bean;

import java.util.Date;
import java.util.List;

/**
 * Heart rates sampled every deltaUtc seconds from utc.
 */
public class PedometerHeartRateData {

	private String deviceId;
	private String broadcastId;
	/**
	 * With utc 1000 and deltaUtc 60, the class comment puts heartRates index 2 at 1000 + 2 × 60 =
	 * 1120; utc and measureTime have separate setters, and nothing here keeps them consistent.
	 */
	private long utc;
	private Date measureTime;
	private int deltaUtc;
	private int remainCount;
	private int sendingPeriod;
	private List<Integer> heartRates;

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

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public List<Integer> getHeartRates() {
		return heartRates;
	}

	/**
	 * The caller's list reference is stored as given, so later changes to that list show through
	 * getHeartRates and toString.
	 */
	public void setHeartRates(List<Integer> heartRates) {
		this.heartRates = heartRates;
	}

	@Override
	public String toString() {
		return "PedometerHeartRateData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", deltaUtc=" + deltaUtc + ", remainCount=" + remainCount + ", sendingPeriod=" + sendingPeriod + ", heartRates=" + heartRates + "]";
	}
}
