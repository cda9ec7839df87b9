/*
 * Records one swimming session for swimming_table, mapped by LiteOrm: start and end second counts,
 * a lap count and the source device. Accessors only store and return values.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("swimming_table")
public class MoliSwimmingData implements Serializable{

	private static final long serialVersionUID = 1L;

	private String broadcastId;

	private String deviceId;

	/**
	 * Held as an int, unlike the long utc of the other records; nothing here checks that it falls
	 * after startUtc or derives a duration.
	 */
	private int endUtc;

	/**
	 * Public _id column assigned by the database on insert; no accessor pair is defined for it.
	 */
	@Column("_id")
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int id;

	private int numberOfTurns;

	private int startUtc;

	/**
	 * 广播ID。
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
	 * 游泳结束的seconds。
	 */
	public int getEndUtc() {
		return this.endUtc;
	}

	/**
	 * 游泳总圈数
	 */
	public int getNumberOfTurns() {
		return this.numberOfTurns;
	}

	/**
	 * 游泳开始的seconds。
	 */
	public int getStartUtc() {
		return this.startUtc;
	}

	/**
	 * 广播ID。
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
	 * 游泳结束的seconds。
	 */
	public void setEndUtc(int endUtc) {
		this.endUtc = endUtc;
	}

	/**
	 * 游泳总圈数
	 */
	public void setNumberOfTurns(int numberOfTurns) {
		this.numberOfTurns = numberOfTurns;
	}

	/**
	 * 游泳开始的seconds。
	 */
	public void setStartUtc(int startUtc) {
		this.startUtc = startUtc;
	}

}
