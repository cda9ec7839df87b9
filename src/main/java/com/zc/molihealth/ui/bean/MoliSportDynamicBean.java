/*
 * Holds one sport record (DataBean) plus two date strings, prvdate and nextdate, on top of what
 * the HttpRequestMessage superclass carries. Every member is a plain getter or setter with no
 * checks, so any value, including null, is stored and returned as given.
 */
package com.zc.molihealth.ui.bean;

/**
 * 运动动态实体类
 */
public class MoliSportDynamicBean extends HttpRequestMessage {

    private String prvdate;
    /**
     * Null until setData is called, so callers must check it before reading the nested record.
     */
    private DataBean data;
    private String nextdate;

    public String getPrvdate() {
        return prvdate;
    }

    public void setPrvdate(String prvdate) {
        this.prvdate = prvdate;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getNextdate() {
        return nextdate;
    }

    public void setNextdate(String nextdate) {
        this.nextdate = nextdate;
    }

    public static class DataBean {

        private String device_id;
        private String uploadtime;
        /**
         * The only numeric field in the record. As a primitive double it reads 0.0 when never set,
         * so an absent value and a real zero look the same.
         */
        private double kcal;
        private String hour;
        private String sport_type;
        private String minite;

        public double getKcal() {
            return kcal;
        }

        public void setKcal(double kcal) {
            this.kcal = kcal;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getSport_type() {
            return sport_type;
        }

        public void setSport_type(String sport_type) {
            this.sport_type = sport_type;
        }

        public String getMinite() {
            return minite;
        }

        public void setMinite(String minite) {
            this.minite = minite;
        }
    }
}
