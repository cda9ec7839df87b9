/*
 * Holds one height reading with its unit, battery level and device ids. The date and unit are
 * plain text.
 */
package com.calrovia.ble.bean;

/**
 * A height measurement.
 */
public class HeightData {

	private String deviceId;
	private String broadcastId;
	private String date;
	/**
	 * The number is in whatever unit the unit field names; no conversion happens here.
	 */
	private double height;
	private String unit;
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

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	@Override
	public String toString() {
		return "HeightData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", date=" + date + ", height=" + height + ", unit=" + unit + ", battery=" + battery + "]";
	}
}
