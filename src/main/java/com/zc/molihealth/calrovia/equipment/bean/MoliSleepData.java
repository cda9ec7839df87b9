/*
 * Carries one sleep broadcast record for sleep_table, mapped by LiteOrm. The sleep readings are
 * held as one String, plus timing and remaining-count fields. Accessors store and return values
 * unchanged, so other code must split sleepData or turn utc and deltaUtc into measureTime.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.Date;

@Table("sleep_table")
public class MoliSleepData implements Serializable {

	/**
	 * Pinned at 1 so serialized records from earlier builds still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String broadcastId;
	/**
	 * A day label kept as text, apart from measureTime; nothing keeps the two in step.
	 */
	private String date;
	private String deviceId;

	private int deltaUtc;

	/**
	 * Public _id column; under AssignType.AUTO_INCREMENT the database assigns it on insert.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	private Date measureTime;

	private int remainCount;

	private int sendingPeriod;

	/**
	 * All readings sit in one String with no parsing or validation here; the getter returns
	 * exactly what was set.
	 */
	private String sleepData;

	private long utc;

	/**
	 * Leaves numbers at zero and references null until the setters run.
	 */
	public MoliSleepData() {

	}

	/**
	 * 广播消息id。
	 */
	public String getBroadcastId() {
		return this.broadcastId;
	}

	/**
	 * 设备号。
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * 测量的相对时间，与utc时间的差。
	 */
	public int getDeltaUtc() {
		return this.deltaUtc;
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
	 * 广播消息id。
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * 设备号。
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 测量的相对时间，与utc时间的差。
	 */
	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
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

	public String getSleepData() {
		return sleepData;
	}

	public void setSleepData(String sleepData) {
		this.sleepData = sleepData;
	}

}
