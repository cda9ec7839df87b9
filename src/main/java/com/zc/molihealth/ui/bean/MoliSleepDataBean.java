/*
 * Holds one sleep record behind plain getters and setters, with every value stored as a string:
 * hour, minite, the start, end and upload times, and several sleep_ fields. It implements
 * Serializable with a fixed serialVersionUID, so instances can be written with Java serialization
 * and read back while their field set stays compatible.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 睡眠质量
 */

public class MoliSleepDataBean implements Serializable {





    /**
     * Fixed at 1, so Java serialization treats stored instances as the same class version. Adding
     * fields without changing this value lets older data load, with the new fields left null.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field is a String, including the hour and minite values, so numeric use needs parsing
     * first, and an unset field reads null.
     */
    private String hour;
    private String sleep_time;
    private String sleep_cha;
    private String minite;
    private String sleep_youxiao;
    private String sleep_zhiliang;
    /**
     * s_sleeptime and e_sleeptime are separate strings. Nothing here computes a duration from them
     * or checks their order.
     */
    private String s_sleeptime;
    private String e_sleeptime;
    private String uploadtime;
    private String sleep_deep;
    private String sleep_qiandu;

    public String getSleep_qiandu() { return  sleep_qiandu; }

    public void setSleep_qiandu(String  sleep_qiandu) { this.sleep_qiandu =sleep_qiandu; }

    public String getSleep_cha() {
        return sleep_cha;
    }

    public void setSleep_cha(String sleep_cha) {
        this.sleep_cha = sleep_cha;
    }

    public String getSleep_time() {
        return sleep_time;
    }

    public void setSleep_time(String sleep_time) {
        this.sleep_time = sleep_time;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getSleep_deep() {
        return sleep_deep;
    }

    public void setSleep_deep(String sleep_deep) {
        this.sleep_deep = sleep_deep;
    }

    public String getMinite() {
        return minite;
    }

    public void setMinite(String minite) {
        this.minite = minite;
    }

    public String getSleep_youxiao() {
        return sleep_youxiao;
    }

    public void setSleep_youxiao(String sleep_youxiao) {
        this.sleep_youxiao = sleep_youxiao;
    }

    public String getSleep_zhiliang() {
        return sleep_zhiliang;
    }

    public void setSleep_zhiliang(String sleep_zhiliang) {
        this.sleep_zhiliang = sleep_zhiliang;
    }

    public String getS_sleeptime() {
        return s_sleeptime;
    }

    public void setS_sleeptime(String s_sleeptime) {
        this.s_sleeptime = s_sleeptime;
    }

    public String getE_sleeptime() {
        return e_sleeptime;
    }

    public void setE_sleeptime(String e_sleeptime) {
        this.e_sleeptime = e_sleeptime;
    }


}
