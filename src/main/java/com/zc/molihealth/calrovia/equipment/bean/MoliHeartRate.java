/*
 * Carries one heart-rate broadcast record as a mutable bean that LiteOrm maps to heartrate_table
 * through its annotations. Each setter stores its argument as given and each getter returns it, so
 * no field is checked, parsed or derived from another. Time is held several ways: as a String
 * date, a Date measureTime, a long utc and an int deltaUtc. The code that fills the record must
 * keep these consistent.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.Date;

@Table("heartrate_table")
public class  MoliHeartRate implements Serializable{

	/**
	 * Pinned at 1 so Java serialization accepts copies written by earlier builds; an incompatible
	 * field change should come with a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String broadcastId;

	private String date;

	private String deviceId;

	private int deltaUtc;

	/**
	 * Several readings share one String, and this class neither splits nor validates it, so
	 * whoever calls setHeartRates decides its format.
	 */
	private String heartRates;

	private Date measureTime;

	/**
	 * Public and mapped to column _id; under AssignType.AUTO_INCREMENT the database assigns the
	 * key on insert rather than the caller.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	private int remainCount;

	private int sendingPeriod;

	private long utc;

	public MoliHeartRate() {
	}

	/**
	 * 心率广播ID。
	 */
	public String getBroadcastId() {
		return this.broadcastId;
	}

	/**
	 * 设备标示
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * 测量的相对时间与 UTC 时间的差。
	 */
	public int getDeltaUtc() {
		return this.deltaUtc;
	}

	/**
	 * 心率数据。
	 */
	public String getHeartRates() {
		return this.heartRates;
	}

	/**
	 * 具体测量时间。
	 */
	public Date getMeasureTime() {
		return this.measureTime;
	}

	/**
	 * 剩余的粗精度历史数据条数。
	 */
	public int getRemainCount() {
		return this.remainCount;
	}

	/**
	 * 广播周期。
	 */
	public int getSendingPeriod() {
		return this.sendingPeriod;
	}

	/**
	 * 广播包系统提交时的 UTC 秒计数。
	 */
	public long getUtc() {
		return this.utc;
	}

	/**
	 * 心率广播ID。
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * 设备标示
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 测量的相对时间与 UTC 时间的差。
	 */
	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	/**
	 * 心率数据。
	 */
	public void setHeartRates(String heartRates) {
		this.heartRates = heartRates;
	}

	/**
	 * 具体测量时间。
	 */
	public void setMeasureTime(Date measureTime) {
		this.measureTime = measureTime;
	}

	/**
	 * 剩余的粗精度历史数据条数。
	 */
	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	/**
	 * 广播周期。
	 */
	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	/**
	 * 广播包系统提交时的 UTC 秒计数。
	 */
	public void setUtc(long utc) {
		this.utc = utc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
