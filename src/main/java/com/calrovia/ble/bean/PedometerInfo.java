/*
 * Mutable description of a pedometer's identity, firmware versions, time zone and heart-rate
 * detection settings. Values pass only through plain accessors and toString, with no parsing or
 * validation, so every String field is null and the flag false until set.
 */
package com.calrovia.ble.bean;

/**
 * Device information reported by a pedometer.
 */
public class PedometerInfo {

	private String macAddress;
	private String modelNumber;
	private String hardwareVersion;
	private String softwareVersion;
	private String currentTimeZone;
	/**
	 * The boolean getter uses the is- prefix, so bean-style property lookup sees a property named
	 * enableHeartRateDetection.
	 */
	private boolean enableHeartRateDetection;
	/**
	 * The start and end of the disabled window are free-form Strings; nothing here checks their
	 * format or that start comes before end. PedometerUserInfo carries the same settings as
	 * disableDetectStartTime and disableDetectEndTime, and no code here copies values between the
	 * two classes.
	 */
	private String disableDetectionStartTime;
	private String disableDetectionEndTime;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getCurrentTimeZone() {
		return currentTimeZone;
	}

	public void setCurrentTimeZone(String currentTimeZone) {
		this.currentTimeZone = currentTimeZone;
	}

	public boolean isEnableHeartRateDetection() {
		return enableHeartRateDetection;
	}

	public void setEnableHeartRateDetection(boolean enableHeartRateDetection) {
		this.enableHeartRateDetection = enableHeartRateDetection;
	}

	public String getDisableDetectionStartTime() {
		return disableDetectionStartTime;
	}

	public void setDisableDetectionStartTime(String disableDetectionStartTime) {
		this.disableDetectionStartTime = disableDetectionStartTime;
	}

	public String getDisableDetectionEndTime() {
		return disableDetectionEndTime;
	}

	public void setDisableDetectionEndTime(String disableDetectionEndTime) {
		this.disableDetectionEndTime = disableDetectionEndTime;
	}

	@Override
	public String toString() {
		return "PedometerInfo [macAddress=" + macAddress + ", modelNumber=" + modelNumber + ", hardwareVersion=" + hardwareVersion + ", softwareVersion=" + softwareVersion + ", currentTimeZone=" + currentTimeZone + ", enableHeartRateDetection=" + enableHeartRateDetection + ", disableDetectionStartTime=" + disableDetectionStartTime + ", disableDetectionEndTime=" + disableDetectionEndTime + "]";
	}
}
