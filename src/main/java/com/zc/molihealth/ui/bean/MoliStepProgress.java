/*
 * Stores a snapshot of step progress: day and month step counts, two int flags, a system step
 * count and the time string for today. Every field starts at 0 or "". The class is Serializable,
 * so instances can go through Java serialization, and toString prints every field.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 说明:  步数进度记录实体类
 */
public class MoliStepProgress implements Serializable {

    private int day_step = 0; // 当天步数
    private int month_step = 0; // 本月步数
    private int user_source = 0;
    private int state = 0;

    private int iniStepCount = 0; // 系统步数
    /**
     * Starts as "" rather than null, so getTodayTime returns a non-null value until a caller
     * explicitly sets null.
     */
    private String todayTime = ""; // 今天所对应的时间

    public int getDay_step() {
        return day_step;
    }

    public void setDay_step(int day_step) {
        this.day_step = day_step;
    }

    public int getMonth_step() {
        return month_step;
    }

    public void setMonth_step(int month_step) {
        this.month_step = month_step;
    }

    public String getTodayTime() {
        return todayTime;
    }

    public void setTodayTime(String todayTime) {
        this.todayTime = todayTime;
    }

    public int getUser_source() {
        return user_source;
    }

    public void setUser_source(int user_source) {
        this.user_source = user_source;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIniStepCount() {
        return iniStepCount;
    }

    public void setIniStepCount(int iniStepCount) {
        this.iniStepCount = iniStepCount;
    }

    @Override
    public String toString() {
        // A fresh instance prints MoliStepProgress{day_step=0, month_step=0, user_source=0,
        // state=0, iniStepCount=0, todayTime=''}, with todayTime wrapped in single quotes.
        return "MoliStepProgress{" +
                "day_step=" + day_step +
                ", month_step=" + month_step +
                ", user_source=" + user_source +
                ", state=" + state +
                ", iniStepCount=" + iniStepCount +
                ", todayTime='" + todayTime + '\'' +
                '}';
    }
}
