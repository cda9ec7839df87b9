/*
 * Carries one weight reading (DataBean), a list of named calculated results (weight_calc), and the
 * nextdate and prvdate strings, on top of what HttpRequestMessage holds. Getters return the stored
 * objects directly, so the list is shared with whoever set it.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * 体重动态bean
 */
public class MoliWeightDynamicBean extends HttpRequestMessage {


    /**
     * Null until set, so check it before reading the reading's fields.
     */
    private DataBean data;
    private String nextdate;
    private String prvdate;
    /**
     * Null until set, which is a different state from an empty list, so callers that iterate it
     * must check first.
     */
    private List<WeightCalcBean> weight_calc;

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

    public List<WeightCalcBean> getWeight_calc() {
        return weight_calc;
    }

    public void setWeight_calc(List<WeightCalcBean> weight_calc) {
        this.weight_calc = weight_calc;
    }

    public static class DataBean {

        /**
         * BMI, standard_weight and weight are primitive doubles that read 0.0 when never set, so a
         * missing measurement cannot be told apart from a zero.
         */
        private double BMI;
        private String device_id;
        /**
         * evaluation is kept as text, and nothing here derives it from BMI or weight.
         */
        private String evaluation;
        private double standard_weight;
        private String uploadtime;
        private double weight;

        public double getBMI() {
            return BMI;
        }

        public void setBMI(double BMI) {
            this.BMI = BMI;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public void setEvaluation(String evaluation) {
            this.evaluation = evaluation;
        }

        public double getStandard_weight() {
            return standard_weight;
        }

        public void setStandard_weight(double standard_weight) {
            this.standard_weight = standard_weight;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }
    }

    /**
     * Each entry pairs a label with a display value. As the sample shows, the value can mix a
     * number with a note, as in "0.69 (正常)", which is why it is a String and not a double.
     */
    public static class WeightCalcBean {
        /**
         * name : 腰臀比(WHR)
         * value : 0.69 (正常)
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
