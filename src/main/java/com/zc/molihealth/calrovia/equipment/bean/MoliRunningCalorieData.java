/*
 * Holds one running-calorie upload as a LiteOrm bean for runcalorie_table. Calorie values are
 * carried as a list, alongside counters for the current and remaining uploads. Accessors pass
 * values through unchanged, and no check ties currentUploadingCount to remainCount.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table("runcalorie_table")
public class MoliRunningCalorieData   implements Serializable{

	private static final long serialVersionUID = 1L;

	private String broadcastId;

	/**
	 * A raw List with no element type, so readers must cast each entry; the setter keeps the
	 * caller's list object itself rather than a copy.
	 */
	private List calories;

	private int currentUploadingCount;

	private int deltaUtc;

	private String deviceId;

	private Date measureTime;

	/**
	 * Public and mapped to column _id with database-assigned auto-increment; this class offers no
	 * getter or setter, so code uses the field directly.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	private int remainCount;

	/**
	 * Stored as a long while deltaUtc is an int; nothing here adds them together or fills
	 * measureTime from them.
	 */
	private long utc;

	/**
	 * 广播ID。
	 */
	public String getBroadcastId() {
		return this.broadcastId;
	}

	/**
	 * 卡路里消耗的值。
	 */
	public List getCalories() {
		return this.calories;
	}

	/**
	 * 当前数据包次数。
	 */
	public int getCurrentUploadingCount() {
		return this.currentUploadingCount;
	}

	/**
	 * 相对时间与utc时间的差，单位秒。
	 */
	public int getDeltaUtc() {
		return this.deltaUtc;
	}

	/**
	 * 设备号。
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * 具体测量时间。
	 */
	public Date getMeasureTime() {
		return this.measureTime;
	}

	/**
	 * 剩余数据次数。
	 */
	public int getRemainCount() {
		return this.remainCount;
	}

	/**
	 * 广播包提交时的utc 时间。
	 */
	public long getUtc() {
		return this.utc;
	}

	/**
	 * 广播ID。
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * 卡路里消耗的值。
	 */
	public void setCalories(List calories) {
		this.calories = calories;
	}

	/**
	 * 当前数据包次数。
	 */
	public void setCurrentUploadingCount(int currentUploadingCount) {
		this.currentUploadingCount = currentUploadingCount;
	}

	/**
	 * 相对时间与utc时间的差，单位秒。
	 */
	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	/**
	 * 设备号。
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 具体测量时间。
	 */
	public void setMeasureTime(Date measureTime) {
		this.measureTime = measureTime;
	}

	/**
	 * 剩余数据次数。
	 */
	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	/**
	 * 广播包提交时的utc 时间。
	 */
	public void setUtc(long utc) {
		this.utc = utc;
	}

}
