/*
 * Carries a list of sleep history rows on top of HttpRequestMessage. Each DataBean row has an int
 * id and, as strings, the hour and minite values, the start, end and upload times, and two sleep_
 * fields, all behind plain getters and setters.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * 睡眠历史
 */

public class MoliSleepHistoryBean extends HttpRequestMessage {

    /**
     * Null until setData is called. getData returns that same list, so callers must tell an unset
     * list from an empty one.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested row type that can be built without an outer instance.
     */
    public static class DataBean {

        /**
         * The only numeric field in a row; it reads 0 when never set.
         */
        private int id;

        public int getId() {
            return  id;
        }

        public void setId(int  id) {
            this.id = id;
        }

        /**
         * sleep_zhiliang : 0
         * s_sleeptime : 2016-11-20 10:37:53
         * minite : 1
         * uploadtime : 2016-11-19
         * hour : 1
         * e_sleeptime : 2016-11-20 10:37:53
         * sleep_youxiao : 1
         */

        private String sleep_zhiliang;
        /**
         * Unlike MoliSleepDataBean, a row has no sleep_time, sleep_cha, sleep_deep or sleep_qiandu
         * field, so a history row cannot carry those values.
         */
        private String s_sleeptime;
        private String minite;
        private String uploadtime;
        private String hour;
        private String e_sleeptime;
        private String sleep_youxiao;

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

        public String getE_sleeptime() {
            return e_sleeptime;
        }

        public void setE_sleeptime(String e_sleeptime) {
            this.e_sleeptime = e_sleeptime;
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

    }
}
