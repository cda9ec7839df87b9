/*
 * Summarizes one running or cycling session as a LiteOrm bean for runstatus_table. It holds
 * heart-rate and cadence extremes and averages, elapsed time, a step total, peak calories and a
 * list of state values. Every accessor passes its value straight through, so none of the averages
 * or maxima is computed here; they must arrive already derived.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.List;

@Table("runstatus_table")
public class MoliRunningStatusData implements Serializable {

	/**
	 * Pinned at 1 to keep serialized sessions readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	private int avgHeartRate;// 平均心率。

	private int avgPitch;// 骑行平均踏频

	private String broadcastId;// 广播ID

	private String deviceId;// 设备号。

	/**
	 * Public _id column filled by the database on insert; no accessor pair exists, so callers
	 * touch the field directly.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	private double maxCalories;// 最大卡路里值。

	private int maxHeartRate; // 最大心率。

	private int maxPitch;// 骑行最大踏频

	private int runningTime; // 运动时间。

	/**
	 * A raw List with no declared element type; the setter keeps the caller's list object, so
	 * later changes to that list show through this record.
	 */
	private List stateList; // 运动状态值。

	/**
	 * Only the accessor comment documents this field; it is an int like the other counters and is
	 * not checked against the state list.
	 */
	private int totalSteps;

	/**
	 * 设备号。
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * 设备号。
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 广播ID
	 */
	public String getBroadcastId() {
		return broadcastId;
	}

	/**
	 * 广播ID
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * 运动状态值。
	 */
	public List getStateList() {
		return stateList;
	}

	/**
	 * 运动状态值。
	 */
	public void setStateList(List stateList) {
		this.stateList = stateList;
	}

	/**
	 * 运动时间。
	 */
	public int getRunningTime() {
		return runningTime;
	}

	/**
	 * 运动时间。
	 */
	public void setRunningTime(int runningTime) {
		this.runningTime = runningTime;
	}

	/**
	 * 运动总步数。
	 */
	public int getTotalSteps() {
		return totalSteps;
	}

	/**
	 * 运动总步数。
	 */
	public void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}

	/**
	 * 最大卡路里值。
	 */
	public double getMaxCalories() {
		return maxCalories;
	}

	/**
	 * 最大卡路里值。
	 */
	public void setMaxCalories(double maxCalories) {
		this.maxCalories = maxCalories;
	}

	/**
	 * 最大心率。
	 */
	public int getMaxHeartRate() {
		return maxHeartRate;
	}

	/**
	 * 最大心率。
	 */
	public void setMaxHeartRate(int maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	/**
	 * 平均心率。
	 */
	public int getAvgHeartRate() {
		return avgHeartRate;
	}

	/**
	 * 平均心率。
	 */
	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	/**
	 * 骑行最大踏频
	 */
	public int getMaxPitch() {
		return maxPitch;
	}

	/**
	 * 骑行最大踏频
	 */
	public void setMaxPitch(int maxPitch) {
		this.maxPitch = maxPitch;
	}

	/**
	 * 骑行平均踏频
	 */
	public int getAvgPitch() {
		return avgPitch;
	}

	/**
	 * 骑行平均踏频
	 */
	public void setAvgPitch(int avgPitch) {
		this.avgPitch = avgPitch;
	}

}
