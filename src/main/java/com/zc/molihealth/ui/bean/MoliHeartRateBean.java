/*
 * Plain holder for one heart-rate record: heartrate plus the strong, unfat and power values and an
 * upload time, all kept as strings with no parsing or checks.
 */
package com.zc.molihealth.ui.bean;

public class MoliHeartRateBean {

    private String strong;
    private String unfat;
    private String heartrate;
    private String power;
    /**
     * Upload time as a raw string; it is not converted into a date.
     */
    private String uploadtime;

    public String getStrong() {
        return strong;
    }

    public void setStrong(String strong) {
        this.strong = strong;
    }

    public String getUnfat() {
        return unfat;
    }

    public void setUnfat(String unfat) {
        this.unfat = unfat;
    }

    public String getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(String heartrate) {
        this.heartrate = heartrate;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }
}
