/*
 * Holds sleep statistics as four int averages and a time_flag string, behind plain getters and
 * setters that do no calculation. It does not extend HttpRequestMessage, so it carries only these
 * five fields.
 */
package com.zc.molihealth.ui.bean;

/**
 * @功能：[获取睡眠的数据统计]
 */

public class MoliSleepTotal {

    /**
     * average_light : 339
     * average_sleep : 661
     * average_deep : 321
     * time_flag : 2
     * average_awake : 1
     */

    private int average_light;
    /**
     * The averages are ints that read 0 when unset, and nothing here checks average_sleep against
     * the other three.
     */
    private int average_sleep;
    private int average_deep;
    /**
     * time_flag is kept as text while the averages are ints, and its values are not checked here.
     */
    private String time_flag;
    private int average_awake;

    public int getAverage_sleep() {
        return average_sleep;
    }

    public void setAverage_sleep(int average_sleep) {
        this.average_sleep = average_sleep;
    }

    public int getAverage_light() {
        return average_light;
    }

    public void setAverage_light(int average_light) {
        this.average_light = average_light;
    }

    public String getTime_flag() {
        return time_flag;
    }

    public void setTime_flag(String time_flag) {
        this.time_flag = time_flag;
    }

    public int getAverage_deep() {
        return average_deep;
    }

    public void setAverage_deep(int average_deep) {
        this.average_deep = average_deep;
    }

    public int getAverage_awake() {
        return average_awake;
    }

    public void setAverage_awake(int average_awake) {
        this.average_awake = average_awake;
    }


}
