/*
 * Holds one pedometer broadcast record as a LiteOrm-mapped bean for pedometer_table, covering
 * steps, calories, exercise, sleep state and battery readings. Each setter stores its value
 * unchanged and each getter returns it, so no unit conversion, scaling or summing happens here.
 * Steps arrive split into walkSteps and runSteps with no total field. The record's time is held
 * both as the String date and as measureTime and utc.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.Date;

@Table("pedometer_table")
public class MoliPedometer implements Serializable {

	/**
	 * Pinned at 1 so serialized records from earlier builds still load; an incompatible field
	 * change should bump it.
	 */
	private static final long serialVersionUID = 1L;

	private int battery;

	/**
	 * Arrives as a float already; the bit-level decoding the accessor comment describes is not
	 * done in this class.
	 */
	private float batteryVoltage;

	private String broadcastId;

	/**
	 * A double, so fractional calorie values are kept without rounding to whole numbers.
	 */
	private double calories;

	private String date;

	private String deviceId;

	private int distance;

	/**
	 * Kept as a double with no division applied here, so the caller decides whether the value
	 * passed in is raw or already divided by 64.
	 */
	private double examount;

	private int exerciseTime;

	/**
	 * Public and mapped to column _id; the database assigns it on insert under
	 * AssignType.AUTO_INCREMENT.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	/**
	 * A plain int with no range check; the codes listed in the accessor comment are not enforced,
	 * so any value is stored.
	 */
	private int intensityLevel;

	private Date measureTime;

	/**
	 * Running and walking counts are kept apart, so the reader must sum a total: for example, 1200
	 * walk steps plus 300 run steps gives 1500.
	 */
	private int runSteps;

	private int sleepStatus;

	private int userNo;

	private long utc;

	private int walkSteps;

	/**
	 * Leaves every field at its Java default, with numbers at zero and references null, until the
	 * setters fill it.
	 */
	public MoliPedometer() {

	}

	/**
	 * 仅脂肪秤产品存在。 utc 对应时刻的电池电量 百分比。
	 */
	public int getBattery() {
		return this.battery;
	}

	/**
	 * 表示有效数值为整数部分 3 位，小数部分由 battery_voltage 三位bit决定的实数。
	 */
	public float getBatteryVoltage() {
		return this.batteryVoltage;
	}

	/**
	 * 广播消息 ID。
	 */
	public String getBroadcastId() {
		return this.broadcastId;
	}

	/**
	 * All_pedo_Cal 指自上一个周期到现在的卡路里消耗值。算法公式为： All pedometer
	 */
	public double getCalories() {
		return this.calories;
	}

	/**
	 * 设备标识。
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * pedounit 计步器单位数，即 4 分钟内步数(根据频率除以 2 or 4，由双脚移动情况决定)。 仅脂肪秤有效。
	 */
	public int getDistance() {
		return this.distance;
	}

	/**
	 * Examount 运动值，为了不显示浮点数，最后广播数值为 64 进制数值，实际解析需要除以 64
	 */
	public double getExamount() {
		return this.examount;
	}

	/**
	 * 运动时间。
	 */
	public int getExerciseTime() {
		return this.exerciseTime;
	}

	/**
	 * 此字段表示强度状态，如果为 0x03，表示运动状态为慢跑状态，为 0x04 表示跑步状态，0x00 表示仅睡眠检测。
	 */
	public int getIntensityLevel() {
		return this.intensityLevel;
	}

	/**
	 * 具体测量时间。
	 */

	public Date getMeasureTime() {
		return this.measureTime;
	}

	/**
	 * 跑步步数。
	 */
	public int getRunSteps() {
		return this.runSteps;
	}

	/**
	 * 表示睡眠状态，用于估算睡眠时间。
	 */
	public int getSleepStatus() {
		return this.sleepStatus;
	}

	/**
	 * user_user_no 测量步数的用户编号。
	 */
	public int getUserNo() {
		return this.userNo;
	}

	/**
	 * 广播包系统提交的 UTC 时间。
	 */
	public long getUtc() {
		return this.utc;
	}

	/**
	 * 行走步数。
	 */
	public int getWalkSteps() {
		return this.walkSteps;
	}

	/**
	 * 仅脂肪秤产品存在。 utc 对应时刻的电池电量 百分比。
	 */
	public void setBattery(int battery) {
		this.battery = battery;
	}

	/**
	 * 表示有效数值为整数部分 3 位，小数部分由 battery_voltage 三位bit决定的实数。
	 */
	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	/**
	 * 广播消息 ID。
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * All_pedo_Cal 指自上一个周期到现在的卡路里消耗值。算法公式为： All pedometer
	 */
	public void setCalories(double calories) {
		this.calories = calories;
	}

	/**
	 * 设备标识。
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * pedounit 计步器单位数，即 4 分钟内步数(根据频率除以 2 or 4，由双脚移动情况决定)。 仅脂肪秤有效。
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Examount 运动值，为了不显示浮点数，最后广播数值为 64 进制数值，实际解析需要除以 64
	 */
	public void setExamount(double examount) {
		this.examount = examount;
	}

	/**
	 * 运动时间。
	 */
	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	/**
	 * 此字段表示强度状态，如果为 0x03，表示运动状态为慢跑状态，为 0x04 表示跑步状态，0x00 表示仅睡眠检测。
	 */
	public void setIntensityLevel(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 具体测量时间。
	 */
	public void setMeasureTime(Date measureTime) {
		this.measureTime = measureTime;
	}

	/**
	 * 跑步步数。
	 */
	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	/**
	 * 表示睡眠状态，用于估算睡眠时间。
	 */
	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	/**
	 * user_user_no 测量步数的用户编号。
	 */
	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

	/**
	 * 广播包系统提交的 UTC 时间。
	 */
	public void setUtc(long utc) {
		this.utc = utc;
	}

	/**
	 * 行走步数。
	 */
	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


}
