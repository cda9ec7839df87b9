/*
 * Carries body measures, goals and display preferences as one object with no checks on any value.
 * DeviceSettings embeds it, and DeviceBindChecker stores it as fastjson JSON, which maps each
 * getter and setter pair to a JSON property, so renaming one changes the stored key.
 */
package com.zc.molihealth.calrovia.equipment.bean;

/**
 * 写入手环和体重秤的用户信息
 */
public class BleDeviceUserInfo
{
    /**
     * Weight and height are floats; the class neither fixes nor converts their units.
     */
    private float userWeight;
    private float userHeight;
    private int userAge;
    private int athleteLevel;
    /**
     * Enum-typed fields stay null until set, unlike the numeric ones, which default to 0.
     */
    private GenderType gender;
    private WeekStartType weekStart;
    /**
     * The moving target is an int, while the weight target below is a float.
     */
    private int movingTarget;
    private HourFormatType hourFormat;
    private DistanceUnitType distanceUnit;
    private WeightUnitType weightUnit;
    private float weightTarget;

    public float getUserWeight() { return userWeight; }
    public void setUserWeight(float userWeight) { this.userWeight = userWeight; }
    public float getUserHeight() { return userHeight; }
    public void setUserHeight(float userHeight) { this.userHeight = userHeight; }
    public int getUserAge() { return userAge; }
    public void setUserAge(int userAge) { this.userAge = userAge; }
    public int getAthleteLevel() { return athleteLevel; }
    public void setAthleteLevel(int athleteLevel) { this.athleteLevel = athleteLevel; }
    public GenderType getGender() { return gender; }
    public void setGender(GenderType gender) { this.gender = gender; }
    public WeekStartType getWeekStart() { return weekStart; }
    public void setWeekStart(WeekStartType weekStart) { this.weekStart = weekStart; }
    public int getMovingTarget() { return movingTarget; }
    public void setMovingTarget(int movingTarget) { this.movingTarget = movingTarget; }
    public HourFormatType getHourFormat() { return hourFormat; }
    public void setHourFormat(HourFormatType hourFormat) { this.hourFormat = hourFormat; }
    public DistanceUnitType getDistanceUnit() { return distanceUnit; }
    public void setDistanceUnit(DistanceUnitType distanceUnit) { this.distanceUnit = distanceUnit; }
    public WeightUnitType getWeightUnit() { return weightUnit; }
    public void setWeightUnit(WeightUnitType weightUnit) { this.weightUnit = weightUnit; }
    public float getWeightTarget() { return weightTarget; }
    public void setWeightTarget(float weightTarget) { this.weightTarget = weightTarget; }
}
