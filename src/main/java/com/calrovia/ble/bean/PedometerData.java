/*
 * Holds one pedometer record: steps split into walking and running, calories, exercise time and
 * amount, distance, intensity, sleep status and battery. It has no logic and no checks. The
 * measurement time is held twice, as a utc number and as a Date, set separately and never
 * converted into each other here, so a producer must keep both in step. Battery is held both as an
 * int level and as a float voltage.
 */
package com.calrovia.ble.bean;

import java.util.Date;

/**
 * One pedometer measurement record.
 */
public class PedometerData {

	private String deviceId;
	private String broadcastId;
	/**
	 * Set independently of measureTime; nothing here derives one from the other.
	 */
	private long utc;
	private Date measureTime;
	/**
	 * Index of the user on the device the record belongs to.
	 */
	private int userNo;
	/**
	 * Walk and run steps are kept apart; a total needs both added together.
	 */
	private int walkSteps;
	private int runSteps;
	private double calories;
	private int exerciseTime;
	/**
	 * A separate figure from exerciseTime; this class does not define its unit.
	 */
	private double examount;
	private int distance;
	private int intensityLevel;
	private int sleepStatus;
	private int battery;
	/**
	 * A voltage beside the int battery level above; the two are set independently.
	 */
	private float batteryVoltage;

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

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getRunSteps() {
		return runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public int getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	public double getExamount() {
		return examount;
	}

	public void setExamount(double examount) {
		this.examount = examount;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getIntensityLevel() {
		return intensityLevel;
	}

	public void setIntensityLevel(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}

	public int getSleepStatus() {
		return sleepStatus;
	}

	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public float getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	@Override
	public String toString() {
		return "PedometerData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc + ", measureTime=" + measureTime + ", userNo=" + userNo + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", calories=" + calories + ", exerciseTime=" + exerciseTime + ", examount=" + examount + ", distance=" + distance + ", intensityLevel=" + intensityLevel + ", sleepStatus=" + sleepStatus + ", battery=" + battery + ", batteryVoltage=" + batteryVoltage + "]";
	}
}
