/*
 * Response holder for a report list: a background string, a report count, an example string and a
 * list of entries, each holding a report flag, a name and a show flag, all as strings.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

public class MoliHeathReportListBean extends HttpRequestMessage {

   private String background;
    /**
     * Kept separate from datalist; nothing here makes this count match the list size.
     */
    private int reportnum;
    private String report_ex;//示例
    /**
     * Null until setDatalist is called; the getter returns the stored list itself, so changes made
     * through it show up here.
     */
    private List<DatalistBean> datalist;

    public int getReportnum() {
        return reportnum;
    }

    public String getReport_ex() {
        return report_ex;
    }

    public void setReport_ex(String report_ex) {
        this.report_ex = report_ex;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setReportnum(int reportnum) {
        this.reportnum = reportnum;
    }

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<DatalistBean> datalist) {
        this.datalist = datalist;
    }

    public static class DatalistBean {

        /**
         * Both flags here are strings, while MoliHistoryReportListBean.DataBean keeps its
         * report_flag as an int.
         */
        private String report_flag;
        private String report_name;
        private String show_flag;

        public String getReport_flag() {
            return report_flag;
        }

        public void setReport_flag(String report_flag) {
            this.report_flag = report_flag;
        }

        public String getReport_name() {
            return report_name;
        }

        public void setReport_name(String report_name) {
            this.report_name = report_name;
        }

        public String getShow_flag() {
            return show_flag;
        }

        public void setShow_flag(String show_flag) {
            this.show_flag = show_flag;
        }
    }
}
