/*
 * Mutable record of one A3 scale measurement. It has the same fields as WeightData_A2, with
 * impedance in place of resistance, plus body water, muscle mass, bone density and basal
 * metabolism values. Fields pass only through plain accessors with no derivation, so none of the
 * composition values is computed from weight or impedance here, and all default to 0 until set.
 * toString prints all twelve fields.
 */
package com.calrovia.ble.bean;

/**
 * A weight and body composition measurement of an A3 scale.
 */
public class WeightData_A3 {

	private String deviceId;
	private String broadcastId;
	/**
	 * Kept as a String, so ordering or comparing measurements by date depends on the format the
	 * caller used.
	 */
	private String date;
	/**
	 * Defaults to 0 when never set, so this field alone cannot tell an unset record from one
	 * explicitly set to 0.
	 */
	private int userId;
	private double weight;
	private double impedance;
	private double pbf;
	private double bodyWaterRatio;
	private double muscleMassRatio;
	private double boneDensity;
	private double basalMetabolism;
	/**
	 * An int with no range check here, unlike PedometerVoltage, which has an isValid test.
	 */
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

	public double getImpedance() {
		return impedance;
	}

	public void setImpedance(double impedance) {
		this.impedance = impedance;
	}

	public double getPbf() {
		return pbf;
	}

	public void setPbf(double pbf) {
		this.pbf = pbf;
	}

	public double getBodyWaterRatio() {
		return bodyWaterRatio;
	}

	public void setBodyWaterRatio(double bodyWaterRatio) {
		this.bodyWaterRatio = bodyWaterRatio;
	}

	public double getMuscleMassRatio() {
		return muscleMassRatio;
	}

	public void setMuscleMassRatio(double muscleMassRatio) {
		this.muscleMassRatio = muscleMassRatio;
	}

	public double getBoneDensity() {
		return boneDensity;
	}

	public void setBoneDensity(double boneDensity) {
		this.boneDensity = boneDensity;
	}

	public double getBasalMetabolism() {
		return basalMetabolism;
	}

	public void setBasalMetabolism(double basalMetabolism) {
		this.basalMetabolism = basalMetabolism;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	@Override
	public String toString() {
		return "WeightData_A3 [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", date=" + date + ", userId=" + userId + ", weight=" + weight + ", impedance=" + impedance + ", pbf=" + pbf + ", bodyWaterRatio=" + bodyWaterRatio + ", muscleMassRatio=" + muscleMassRatio + ", boneDensity=" + boneDensity + ", basalMetabolism=" + basalMetabolism + ", battery=" + battery + "]";
	}
}
