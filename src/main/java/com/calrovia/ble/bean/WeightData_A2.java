/*
 * Mutable record of one A2 scale measurement: identifiers, a user number, weight, a resistance
 * reading, a pbf value and battery level, all held through plain accessors and printed by
 * toString.
 */
package com.calrovia.ble.bean;

/**
 * A weight measurement of an A2 scale.
 */
public class WeightData_A2 {

	private String deviceId;
	private String broadcastId;
	/**
	 * The date is a String with no parsing here, unlike the pedometer records, which use a long
	 * plus a Date.
	 */
	private String date;
	private int userId;
	private double weight;
	/**
	 * WeightData_A3 has no resistance field and uses impedance instead, so code that handles both
	 * classes must read each by its own name.
	 */
	private double resistance;
	private double pbf;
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

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getResistance() {
		return resistance;
	}

	public void setResistance(double resistance) {
		this.resistance = resistance;
	}

	public double getPbf() {
		return pbf;
	}

	public void setPbf(double pbf) {
		this.pbf = pbf;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	@Override
	public String toString() {
		return "WeightData_A2 [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", date=" + date + ", userId=" + userId + ", weight=" + weight + ", resistance=" + resistance + ", pbf=" + pbf + ", battery=" + battery + "]";
	}
}
