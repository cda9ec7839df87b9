/*
 * Carries one blood glucose reading (DataBean), the after and before strings, two lists of
 * name/value summaries (bg_after and bg_before), and the nextdate and prvdate strings, on top of
 * what HttpRequestMessage holds. Every member is a bare getter or setter, so nothing is computed
 * here, and lists are shared by reference with whoever set them.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

public class MoliXuetangDynamicBean extends HttpRequestMessage {

    /**
     * after and before are single Strings, separate from the bg_after and bg_before lists, and
     * nothing here keeps the two in step.
     */
    private String after;
    private String before;
    private DataBean data;
    private String nextdate;
    private String prvdate;
    /**
     * Both lists are null until set. BgAfterBean and BgBeforeBean have the same two fields but are
     * distinct types, so one list cannot be assigned to the other.
     */
    private List<BgAfterBean> bg_after;
    private List<BgBeforeBean> bg_before;

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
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

    public String getPrvdate() {
        return prvdate;
    }

    public void setPrvdate(String prvdate) {
        this.prvdate = prvdate;
    }

    public List<BgAfterBean> getBg_after() {
        return bg_after;
    }

    public void setBg_after(List<BgAfterBean> bg_after) {
        this.bg_after = bg_after;
    }

    public List<BgBeforeBean> getBg_before() {
        return bg_before;
    }

    public void setBg_before(List<BgBeforeBean> bg_before) {
        this.bg_before = bg_before;
    }



    /**
     * One reading: the glucose value as a double, plus type, timetype and result as text.
     */
    public static class DataBean {

        /**
         * Reads 0.0 when never set, which looks the same as a real zero reading.
         */
        private double bloodglucose;
        private String type;
        private String timetype;
        private String bg_device_id;
        /**
         * The measure time is a String, and no date parsing or format check happens here.
         */
        private String bg_measure_time;
        private String result;

        public double getBloodglucose() {
            return bloodglucose;
        }

        public void setBloodglucose(double bloodglucose) {
            this.bloodglucose = bloodglucose;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTimetype() {
            return timetype;
        }

        public void setTimetype(String timetype) {
            this.timetype = timetype;
        }

        public String getBg_device_id() {
            return bg_device_id;
        }

        public void setBg_device_id(String bg_device_id) {
            this.bg_device_id = bg_device_id;
        }

        public String getBg_measure_time() {
            return bg_measure_time;
        }

        public void setBg_measure_time(String bg_measure_time) {
            this.bg_measure_time = bg_measure_time;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * A name/value pair for one summary. value is a String, so the sample "6.4" must be parsed
     * before it can be compared with bloodglucose, and that parse fails on non-numeric text.
     */
    public static class BgAfterBean {
        /**
         * name : 最高值（餐后）
         * value : 6.4
         */

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Has the same shape as BgAfterBean but is kept separate, so each list has its own element
     * type.
     */
    public static class BgBeforeBean {
        /**
         * name : 最低值（餐前）
         * value : 4.4
         */

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
