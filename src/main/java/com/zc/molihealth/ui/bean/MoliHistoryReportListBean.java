/*
 * Response holder for past reports: a list of entries, each with start and end times, a report
 * URL, an int report flag and a title string.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

public class MoliHistoryReportListBean extends HttpRequestMessage {
    /**
     * Null until setData is called; the list reference is stored, not copied.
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
         * Start and end times stay raw strings, and no order between them is checked.
         */
        private String bp_starttime;
        private String bp_endtime;
        private String report_url;
        /**
         * An int here, unlike the string report_flag in MoliHeathReportListBean.DatalistBean.
         */
        private int report_flag;//报告类型
        private String tittle;

        public String getBp_starttime() {
            return bp_starttime;
        }

        public void setBp_starttime(String bp_starttime) {
            this.bp_starttime = bp_starttime;
        }

        public String getBp_endtime() {
            return bp_endtime;
        }

        public void setBp_endtime(String bp_endtime) {
            this.bp_endtime = bp_endtime;
        }

        public String getReport_url() {
            return report_url;
        }

        public void setReport_url(String report_url) {
            this.report_url = report_url;
        }

        public int getReport_flag() {
            return report_flag;
        }

        public void setReport_flag(int report_flag) {
            this.report_flag = report_flag;
        }

        public String getTittle() {
            return tittle;
        }

        public void setTittle(String tittle) {
            this.tittle = tittle;
        }
    }
}
