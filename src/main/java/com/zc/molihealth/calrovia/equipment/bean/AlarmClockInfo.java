/*
 * Holds alarm days, hour and minute as plain ints; DeviceSettings embeds it, and DeviceBindChecker
 * saves it as JSON through these getters and setters.
 */
package com.zc.molihealth.calrovia.equipment.bean;

/**
 * 手环闹钟设置
 */
public class AlarmClockInfo
{
    private int alarmDays;
    private int alarmHour;
    private int alarmMinute;

    public int getAlarmDays() { return alarmDays; }
    public void setAlarmDays(int alarmDays) { this.alarmDays = alarmDays; }
    public int getAlarmHour() { return alarmHour; }
    public void setAlarmHour(int alarmHour) { this.alarmHour = alarmHour; }
    public int getAlarmMinute() { return alarmMinute; }
    public void setAlarmMinute(int alarmMinute) { this.alarmMinute = alarmMinute; }
}
