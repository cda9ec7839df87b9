/*
 * Holds a list of blood glucose history records, on top of what HttpRequestMessage holds. Each
 * record is a DataBean with the measure time, device id, record id, glucose value and timetype.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * 血糖预览记录
 */
public class MoliXuetangHistoryBean extends HttpRequestMessage{

    /**
     * Null until setData is called. For callers, an empty list and a missing list are different
     * states.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String bg_measure_time;
        private String bg_device_id;
        /**
         * bg_id is an int and reads 0 when never set, so a record without an id reads as id 0.
         */
        private int bg_id;
        /**
         * Stored as a double, unlike the String values in the glucose summary lists of the dynamic
         * bean.
         */
        private double bloodglucose;
        private String timetype;

        public String getBg_measure_time() {
            return bg_measure_time;
        }

        public void setBg_measure_time(String bg_measure_time) {
            this.bg_measure_time = bg_measure_time;
        }

        public String getBg_device_id() {
            return bg_device_id;
        }

        public void setBg_device_id(String bg_device_id) {
            this.bg_device_id = bg_device_id;
        }

        public int getBg_id() {
            return bg_id;
        }

        public void setBg_id(int bg_id) {
            this.bg_id = bg_id;
        }

        public double getBloodglucose() {
            return bloodglucose;
        }

        public void setBloodglucose(double bloodglucose) {
            this.bloodglucose = bloodglucose;
        }

        public String getTimetype() {
            return timetype;
        }

        public void setTimetype(String timetype) {
            this.timetype = timetype;
        }
    }
}
