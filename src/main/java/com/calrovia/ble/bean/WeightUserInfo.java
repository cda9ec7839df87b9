/*
 * Mutable user profile written to a scale, with device and member ids, a user number, body data, a
 * goal weight, an athlete flag and level, a unit and a sex. It has only plain accessors, so no
 * unit conversion happens here: goalWeight and height keep whatever numbers the caller stored,
 * whatever unit is set.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;

/**
 * User info written to a weight scale.
 */
public class WeightUserInfo {

	private String deviceId;
	private String memberId;
	private int productUserNumber;
	private int age;
	private float height;
	/**
	 * A goal weight of 0, the default, cannot be told apart from one never set.
	 */
	private float goalWeight;
	private boolean athlete;
	/**
	 * The level is kept even when athlete is false; no code here links the two.
	 */
	private int athleteActivityLevel;
	private UnitType unit;
	/**
	 * Named sex here but userGender in PedometerUserInfo, though both use SexType.
	 */
	private SexType sex;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getProductUserNumber() {
		return productUserNumber;
	}

	public void setProductUserNumber(int productUserNumber) {
		this.productUserNumber = productUserNumber;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getGoalWeight() {
		return goalWeight;
	}

	public void setGoalWeight(float goalWeight) {
		this.goalWeight = goalWeight;
	}

	public boolean isAthlete() {
		return athlete;
	}

	public void setAthlete(boolean athlete) {
		this.athlete = athlete;
	}

	public int getAthleteActivityLevel() {
		return athleteActivityLevel;
	}

	public void setAthleteActivityLevel(int athleteActivityLevel) {
		this.athleteActivityLevel = athleteActivityLevel;
	}

	public UnitType getUnit() {
		return unit;
	}

	public void setUnit(UnitType unit) {
		this.unit = unit;
	}

	public SexType getSex() {
		return sex;
	}

	public void setSex(SexType sex) {
		this.sex = sex;
	}

	@Override
	public String toString() {
		return "WeightUserInfo [deviceId=" + deviceId + ", memberId=" + memberId + ", productUserNumber=" + productUserNumber + ", age=" + age + ", height=" + height + ", goalWeight=" + goalWeight + ", athlete=" + athlete + ", athleteActivityLevel=" + athleteActivityLevel + ", unit=" + unit + ", sex=" + sex + "]";
	}
}
