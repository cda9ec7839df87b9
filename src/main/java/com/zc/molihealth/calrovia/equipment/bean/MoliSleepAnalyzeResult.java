/*
 * Holds one day's sleep analysis for a device as a LiteOrm bean for sleepresult_table: bedtime,
 * wake time and minutes of deep, light and awake sleep. Every value, durations included, is a
 * String, so a reader must parse before doing arithmetic. No accessor checks that the parts add
 * up.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("sleepresult_table")
public class MoliSleepAnalyzeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Minutes are kept as text, so summing deep, light and awake sleep needs parsing first; for
	 * example, "120", "200" and "15" give 335.
	 */
	private String awakeSleepTime;

	private String date; // 时间
	private String deepSleepTime;

	private String deviceId; // 设备号

	/**
	 * Public _id column that the database fills on insert; this class gives it no getter or
	 * setter.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	private String getupTimeStr; // 起床时间
	private String lightSleepTime;
	/**
	 * Called a UTC value by its accessor comment yet stored as a String, so the caller sets its
	 * text format.
	 */
	private String sleepTimeStr; // 就寝时间

	/**
	 * 清醒睡眠的分钟数。
	 */
	public String getAwakeSleepTime() {
		return this.awakeSleepTime;
	}

	/**
	 * 深度睡眠的分钟数。
	 */
	public String getDeepSleepTime() {
		return this.deepSleepTime;
	}

	/**
	 * 设备号
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * 当天结束睡眠的 UTC
	 */
	public String getGetupTimeStr() {
		return this.getupTimeStr;
	}

	/**
	 * 浅度睡眠的分钟数。
	 */
	public String getLightSleepTime() {
		return this.lightSleepTime;
	}

	/**
	 * 当天开始睡眠的 UTC
	 */
	public String getSleepTimeStr() {
		return this.sleepTimeStr;
	}

	/**
	 * 清醒睡眠的分钟数。
	 */
	public void setAwakeSleepTime(String awakeSleepTime) {
		this.awakeSleepTime = awakeSleepTime;
	}

	/**
	 * 深度睡眠的分钟数。
	 */
	public void setDeepSleepTime(String deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	/**
	 * 设备号
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 当天结束睡眠的 UTC
	 */
	public void setGetupTimeStr(String getupTimeStr) {
		this.getupTimeStr = getupTimeStr;
	}

	/**
	 * 浅度睡眠的分钟数。
	 */
	public void setLightSleepTime(String lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}

	/**
	 * 当天开始睡眠的 UTC
	 */
	public void setSleepTimeStr(String sleepTimeStr) {
		this.sleepTimeStr = sleepTimeStr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
