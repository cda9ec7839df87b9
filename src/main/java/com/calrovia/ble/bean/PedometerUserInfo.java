/*
 * Mutable settings bundle sent to a pedometer, covering the user's body data, activity profile,
 * display preferences, weekly targets and heart-rate detection window, keyed by device and member
 * ids. Every field passes only through plain getters and setters, so no unit conversion,
 * validation or link between fields happens here. Callers must fill each value they rely on,
 * because unset numbers read as 0, booleans as false and references as null. toString prints every
 * field, including memberId and the body measurements.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;

/**
 * User info written to a pedometer. Weight in kg, height in m, times "HH:mm".
 */
public class PedometerUserInfo {

	private String deviceId;
	private String memberId;
	private int productUserNumber;
	/**
	 * Stored as floats with no range check, so 70.5 and 1.75 stay as passed in, and a weight of 0
	 * cannot be told apart from one never set.
	 */
	private float weight;
	private float height;
	private int age;
	/**
	 * Uses the same SexType enum as WeightUserInfo, which names its field sex instead of
	 * userGender.
	 */
	private SexType userGender;
	private boolean athlete;
	/**
	 * athlete and athleteActivityLevel are separate fields; nothing here requires a level only
	 * when athlete is true.
	 */
	private int athleteActivityLevel;
	/**
	 * A bare int with no range check and no mapping to WeekDay in this class.
	 */
	private int weekStart;
	private HourSystem hourSystem;
	private LengthUnit lengthUnit;
	/**
	 * targetState is a separate enum field; the four week target fields beside it are kept
	 * whatever its value, because no code here clears or checks them.
	 */
	private PedometerTargetState targetState;
	private int weekTargetSteps;
	private float weekTargetCalories;
	private float weekTargetDistance;
	private float weekTargetExerciseAmount;
	/**
	 * Defaults to 0 like the other counts; nothing in this class adds it to weekTargetSteps or
	 * compares the two.
	 */
	private int previousDeviceSteps;
	private boolean clearData;
	/**
	 * These three fields parallel PedometerInfo's enableHeartRateDetection,
	 * disableDetectionStartTime and disableDetectionEndTime under different names, and no code
	 * here copies values between the two classes; the time strings are stored without any format
	 * check.
	 */
	private boolean enableHeartRateDetect;
	private String disableDetectStartTime;
	private String disableDetectEndTime;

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

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public SexType getUserGender() {
		return userGender;
	}

	public void setUserGender(SexType userGender) {
		this.userGender = userGender;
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

	public int getWeekStart() {
		return weekStart;
	}

	public void setWeekStart(int weekStart) {
		this.weekStart = weekStart;
	}

	public HourSystem getHourSystem() {
		return hourSystem;
	}

	public void setHourSystem(HourSystem hourSystem) {
		this.hourSystem = hourSystem;
	}

	public LengthUnit getLengthUnit() {
		return lengthUnit;
	}

	public void setLengthUnit(LengthUnit lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	public PedometerTargetState getTargetState() {
		return targetState;
	}

	public void setTargetState(PedometerTargetState targetState) {
		this.targetState = targetState;
	}

	public int getWeekTargetSteps() {
		return weekTargetSteps;
	}

	public void setWeekTargetSteps(int weekTargetSteps) {
		this.weekTargetSteps = weekTargetSteps;
	}

	public float getWeekTargetCalories() {
		return weekTargetCalories;
	}

	public void setWeekTargetCalories(float weekTargetCalories) {
		this.weekTargetCalories = weekTargetCalories;
	}

	public float getWeekTargetDistance() {
		return weekTargetDistance;
	}

	public void setWeekTargetDistance(float weekTargetDistance) {
		this.weekTargetDistance = weekTargetDistance;
	}

	public float getWeekTargetExerciseAmount() {
		return weekTargetExerciseAmount;
	}

	public void setWeekTargetExerciseAmount(float weekTargetExerciseAmount) {
		this.weekTargetExerciseAmount = weekTargetExerciseAmount;
	}

	public int getPreviousDeviceSteps() {
		return previousDeviceSteps;
	}

	public void setPreviousDeviceSteps(int previousDeviceSteps) {
		this.previousDeviceSteps = previousDeviceSteps;
	}

	public boolean isClearData() {
		return clearData;
	}

	public void setClearData(boolean clearData) {
		this.clearData = clearData;
	}

	/**
	 * The getter is isEnableHeartRateDetect, not isEnableHeartRateDetection as in PedometerInfo,
	 * so code that moves between the classes must use each name.
	 */
	public boolean isEnableHeartRateDetect() {
		return enableHeartRateDetect;
	}

	public void setEnableHeartRateDetect(boolean enableHeartRateDetect) {
		this.enableHeartRateDetect = enableHeartRateDetect;
	}

	public String getDisableDetectStartTime() {
		return disableDetectStartTime;
	}

	public void setDisableDetectStartTime(String disableDetectStartTime) {
		this.disableDetectStartTime = disableDetectStartTime;
	}

	public String getDisableDetectEndTime() {
		return disableDetectEndTime;
	}

	public void setDisableDetectEndTime(String disableDetectEndTime) {
		this.disableDetectEndTime = disableDetectEndTime;
	}

	@Override
	public String toString() {
		return "PedometerUserInfo [deviceId=" + deviceId + ", memberId=" + memberId + ", productUserNumber=" + productUserNumber + ", weight=" + weight + ", height=" + height + ", age=" + age + ", userGender=" + userGender + ", athlete=" + athlete + ", athleteActivityLevel=" + athleteActivityLevel + ", weekStart=" + weekStart + ", hourSystem=" + hourSystem + ", lengthUnit=" + lengthUnit + ", targetState=" + targetState + ", weekTargetSteps=" + weekTargetSteps + ", weekTargetCalories=" + weekTargetCalories + ", weekTargetDistance=" + weekTargetDistance + ", weekTargetExerciseAmount=" + weekTargetExerciseAmount + ", previousDeviceSteps=" + previousDeviceSteps + ", clearData=" + clearData + ", enableHeartRateDetect=" + enableHeartRateDetect + ", disableDetectStartTime=" + disableDetectStartTime + ", disableDetectEndTime=" + disableDetectEndTime + "]";
	}
}
