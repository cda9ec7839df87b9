package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * Device details stored in pedometerinfo_table, rather than per-packet readings.
 */
@Table("pedometerinfo_table")
public class MoliPedometerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String currentTimeZone;

	/**
	 * Start and end are plain Strings, and no format or start-before-end order is checked here.
	 * Per the getters, end is start plus 30 minutes, e.g. 8:00 gives 8:30.
	 */
	private String disableDetectionEndTime;

	private String disableDetectionStartTime;

	/**
	 * Defaults to false, so detection is off until set.
	 */
	private boolean enableHeartRateDetection;

	private String hardwareVersion;
	
	@Column("_id")
	public int id;

	/**
	 * The MAC is kept as a String exactly as given; no format is checked.
	 */
	private String macAddress;

	private String modelNumber;

	private String softwareVersion;

	public MoliPedometerInfo() {

	}

	/**
	 * 设备时区。
	 */
	public String getCurrentTimeZone() {
		return this.currentTimeZone;
	}

	/**
	 * 无检测状态结束时间。 当前时间 + 30分钟 例：CurrentUtc 为 8:00，Build 后设置成 8：30，即此设置会让手环 自动进入 8 点- 8 点半无检测状态。
	 */
	public String getDisableDetectionEndTime() {
		return this.disableDetectionEndTime;
	}

	/**
	 * 无检测状态开始时间。 当前时间 例：CurrentUtc 为 8:00，Build 后设置成 8：00，即此设置会让手 环自动进入 8 点- 8 点半无检测状态。
	 */
	public String getDisableDetectionStartTime() {
		return this.disableDetectionStartTime;
	}

	/**
	 * 是否开启心率检测。
	 */
	public boolean isEnableHeartRateDetection() {
		return this.enableHeartRateDetection;
	}

	/**
	 * 硬件版本号。
	 */
	public String getHardwareVersion() {
		return this.hardwareVersion;
	}

	/**
	 * 正在广播信息离线包的设备的 MAC。
	 */
	public String getMacAddress() {
		return this.macAddress;
	}

	/**
	 * 设备型号。
	 */
	public String getModelNumber() {
		return this.modelNumber;
	}

	/**
	 * 固件版本号。
	 */
	public String getSoftwareVersion() {
		return this.softwareVersion;
	}

	/**
	 * 设备时区。
	 */
	public void setCurrentTimeZone(String currentTimeZone) {
		this.currentTimeZone = currentTimeZone;
	}

	/**
	 * 无检测状态结束时间。 当前时间 + 30分钟 例：CurrentUtc 为 8:00，Build 后设置成 8：30，即此设置会让手环 自动进入 8 点- 8 点半无检测状态。
	 */
	public void setDisableDetectionEndTime(String disableDetectionEndTime) {
		this.disableDetectionEndTime = disableDetectionEndTime;
	}

	/**
	 * 无检测状态开始时间。 当前时间 例：CurrentUtc 为 8:00，Build 后设置成 8：00，即此设置会让手 环自动进入 8 点- 8 点半无检测状态。
	 */
	public void setDisableDetectionStartTime(String disableDetectionStartTime) {
		this.disableDetectionStartTime = disableDetectionStartTime;
	}

	/**
	 * 是否开启心率检测。
	 */
	public void setEnableHeartRateDetection(boolean enableHeartRateDetection) {
		this.enableHeartRateDetection = enableHeartRateDetection;
	}

	/**
	 * 硬件版本号。
	 */
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	/**
	 * 正在广播信息离线包的设备的 MAC。
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * 设备型号。
	 */
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	/**
	 * 固件版本号。
	 */
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

}
