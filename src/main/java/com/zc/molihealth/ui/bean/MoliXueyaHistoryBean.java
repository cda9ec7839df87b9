/*
 * Holds a list of blood pressure history records, on top of what HttpRequestMessage holds. Each
 * record has an id, bp_pulse, bp_dbp and bp_sbp as ints, a zhuangtai text, and the measure time
 * and device id as Strings.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * 血压记录查询报文
 */
public class MoliXueyaHistoryBean  extends HttpRequestMessage {


    /**
     * Null until setData is called. The getter returns the same list, so edits made through it
     * change this object's data.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * All four numbers are primitive ints, so they read 0 when never set and cannot hold
         * fractions.
         */
        private int bp_id;
        private int bp_pulse;
        private int bp_dbp;
        private int bp_sbp;
        /**
         * zhuangtai is stored as given, and nothing here derives it from the pressure values.
         */
        private String zhuangtai;
        private String bp_measuretime;
        private String bp_deviceid;

        public int getBp_id() {
            return bp_id;
        }

        public void setBp_id(int bp_id) {
            this.bp_id = bp_id;
        }

        public int getBp_pulse() {
            return bp_pulse;
        }

        public void setBp_pulse(int bp_pulse) {
            this.bp_pulse = bp_pulse;
        }

        public int getBp_dbp() {
            return bp_dbp;
        }

        public void setBp_dbp(int bp_dbp) {
            this.bp_dbp = bp_dbp;
        }

        public int getBp_sbp() {
            return bp_sbp;
        }

        public void setBp_sbp(int bp_sbp) {
            this.bp_sbp = bp_sbp;
        }

        public String getZhuangtai() {
            return zhuangtai;
        }

        public void setZhuangtai(String zhuangtai) {
            this.zhuangtai = zhuangtai;
        }

        public String getBp_measuretime() {
            return bp_measuretime;
        }

        public void setBp_measuretime(String bp_measuretime) {
            this.bp_measuretime = bp_measuretime;
        }

        public String getBp_deviceid() {
            return bp_deviceid;
        }

        public void setBp_deviceid(String bp_deviceid) {
            this.bp_deviceid = bp_deviceid;
        }
    }
}
