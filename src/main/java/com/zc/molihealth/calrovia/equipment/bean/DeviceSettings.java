/*
 * Groups user info and alarm settings so DeviceBindChecker can save and read them as one JSON
 * value under a caller-given key.
 */
package com.zc.molihealth.calrovia.equipment.bean;

/**
 * 设备设置：用户信息与闹钟
 */
public class DeviceSettings
{
    /**
     * Either part may be null, including after reading settings that were saved without it.
     */
    private BleDeviceUserInfo userInfo;
    private AlarmClockInfo alarmClock;

    public BleDeviceUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(BleDeviceUserInfo userInfo) { this.userInfo = userInfo; }
    public AlarmClockInfo getAlarmClock() { return alarmClock; }
    public void setAlarmClock(AlarmClockInfo alarmClock) { this.alarmClock = alarmClock; }
}
