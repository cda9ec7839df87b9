/*
 * Holds one blood pressure reading with the ids of the device that sent it. It has no logic and
 * checks no values. Pressures and pulse are floats, while the irregular-pulse flag and battery
 * level are plain ints.
 */
package com.calrovia.ble.bean;

/**
 * A blood pressure measurement.
 */
public class BloodPressureData {

	/**
	 * Both deviceId and broadcastId are kept, so a reading can be matched by either identifier.
	 */
	private String deviceId;
	private String broadcastId;
	/**
	 * The date is kept as text; no format is parsed or enforced here.
	 */
	private String date;
	/**
	 * Index of the user on the device the reading belongs to.
	 */
	private int userId;
	private float systolic;
	private float diastolic;
	private float meanArterialPressure;
	private float pulseRate;
	/**
	 * Kept as an int, not a boolean; this class gives no meaning to its values.
	 */
	private int irregularPulse;
	private int battery;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public float getSystolic() {
		return systolic;
	}

	public void setSystolic(float systolic) {
		this.systolic = systolic;
	}

	public float getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(float diastolic) {
		this.diastolic = diastolic;
	}

	public float getMeanArterialPressure() {
		return meanArterialPressure;
	}

	public void setMeanArterialPressure(float meanArterialPressure) {
		this.meanArterialPressure = meanArterialPressure;
	}

	public float getPulseRate() {
		return pulseRate;
	}

	public void setPulseRate(float pulseRate) {
		this.pulseRate = pulseRate;
	}

	public int getIrregularPulse() {
		return irregularPulse;
	}

	public void setIrregularPulse(int irregularPulse) {
		this.irregularPulse = irregularPulse;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	@Override
	public String toString() {
		return "BloodPressureData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", date=" + date + ", userId=" + userId + ", systolic=" + systolic + ", diastolic=" + diastolic + ", meanArterialPressure=" + meanArterialPressure + ", pulseRate=" + pulseRate + ", irregularPulse=" + irregularPulse + ", battery=" + battery + "]";
	}
}
