/*
 * Carries a step record (DataBean with its per-entry datalist) and an activity block (ActivityBean
 * with its list of prizes), plus the prvdate and nextdate strings, on top of what
 * HttpRequestMessage holds. Data moves only through getters and setters, and nothing is derived,
 * validated or copied. A list handed to a setter is the same list the getter later returns, so
 * changes to it are seen by every holder. The nested classes are static, so each can be built on
 * its own without an outer instance.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * 说明: 步数动态对象类
 */
public class MoliStepDynamicBean extends HttpRequestMessage {

    private String prvdate;
    /**
     * Null until set. data and activity are independent, so either may be present without the
     * other.
     */
    private DataBean data;
    private ActivityBean activity;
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

    public ActivityBean getActivity() {
        return activity;
    }

    public void setActivity(ActivityBean activity) {
        this.activity = activity;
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
         * sport_info is kept as a raw String and is not parsed here.
         */
        private String  sport_info;
        /**
         * num and usernum are primitive ints, so they read 0 when never set, whereas the String
         * fields read null.
         */
        private int num;
        /**
         * In the sport bean kcal is a double, but here kcal and fat are Strings, so any arithmetic
         * needs an explicit parse that can fail on non-numeric text.
         */
        private String kcal;
        private String fat;
        private String am_data;
        private int usernum;
        public String getSport_info() {
            return sport_info;
        }

        public void setSport_info(String sport_info) {
            this.sport_info = sport_info;
        }


        public int getUsernum() {
            return usernum;
        }

        public void setUsernum(int usernum) {
            this.usernum = usernum;
        }

        /**
         * Although it is declared between methods, this is an ordinary field. It is null until
         * setDatalist is called, and an empty list is stored as is.
         */
        private List<DatalistBean> datalist;

        public String getKcal() {
            return kcal;
        }

        public void setKcal(String kcal) {
            this.kcal = kcal;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getFat() {
            return fat;
        }

        public void setFat(String fat) {
            this.fat = fat;
        }

        public String getAm_data() {
            return am_data;
        }

        public void setAm_data(String am_data) {
            this.am_data = am_data;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public List<DatalistBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<DatalistBean> datalist) {
            this.datalist = datalist;
        }

        /**
         * One entry of datalist, holding two String values and one int value with no relation
         * checked between them.
         */
        public static class DatalistBean {

            private String value1;
            private String value2;
            /**
             * The only int member of the entry, and 0 when never set.
             */
            private int value3;

            public String getValue2() {
                return value2;
            }

            public void setValue2(String value2) {
                this.value2 = value2;
            }

            public String getValue1() {
                return value1;
            }

            public void setValue1(String value1) {
                this.value1 = value1;
            }
            public int getValue3() {
                return value3;
            }

            public void setValue3(int value3) {
                this.value3 = value3;
            }
        }
    }

    /**
     * Holds step counts and the prize list for the activity. step and monthStep are separate ints,
     * and nothing checks that one fits within the other.
     */
    public static class ActivityBean {

        private int step;
        /**
         * step_day is a String while step is an int, so comparing the two needs a parse.
         */
        private String step_day;
        private String activity_intro;
        /**
         * Null until set, and the getter hands back the same list.
         */
        private List<ActivityPrizeBean> activityPrize;
        private int  monthStep;

        public int getMonthStep() {
            return monthStep;
        }

        public String getActivity_intro() {
            return activity_intro;
        }

        public void setActivity_intro(String activity_intro) {
            this.activity_intro = activity_intro;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public String getStep_day() {
            return step_day;
        }

        public void setStep_day(String step_day) {
            this.step_day = step_day;
        }


        public void setMonthStep(int monthStep) {
            this.monthStep = monthStep;
        }

        public List<ActivityPrizeBean> getActivityPrize() {
            return activityPrize;
        }

        public void setActivityPrize(List<ActivityPrizeBean> activityPrize) {
            this.activityPrize = activityPrize;
        }

        /**
         * One prize entry. prize_id is an int but activity_id is a String, so the two ids are
         * compared differently (== versus equals).
         */
        public static class ActivityPrizeBean {

            private int prize_id;
            private String prize_cn;
            private String activity_id;
            private String target_cn;
            /**
             * state is a plain int with no constants defined here, and it is 0 when never set.
             */
            private int state;
            private String prize;
            private String target;

            public int getPrize_id() {
                return prize_id;
            }

            public void setPrize_id(int prize_id) {
                this.prize_id = prize_id;
            }

            public String getPrize_cn() {
                return prize_cn;
            }

            public void setPrize_cn(String prize_cn) {
                this.prize_cn = prize_cn;
            }

            public String getActivity_id() {
                return activity_id;
            }

            public void setActivity_id(String activity_id) {
                this.activity_id = activity_id;
            }

            public String getTarget_cn() {
                return target_cn;
            }

            public void setTarget_cn(String target_cn) {
                this.target_cn = target_cn;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public String getPrize() {
                return prize;
            }

            public void setPrize(String prize) {
                this.prize = prize;
            }

            public String getTarget() {
                return target;
            }

            public void setTarget(String target) {
                this.target = target;
            }
        }
    }
}
