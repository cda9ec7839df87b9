/*
 * Response holder for one mood record plus the nextdate and prvdate strings, built on
 * HttpRequestMessage in the same way as MoliHeartRateDynamicBean. The nested DataBean keeps the
 * record's content text, an int mood_tag, the mood string, a device id, happy and sad values, a
 * result string and an upload time.
 */
package com.zc.molihealth.ui.bean;

public class MoliMoodDynamicBean extends HttpRequestMessage {

    /**
     * Null until setData is called; the object passed in is stored by reference.
     */
    private DataBean data;
    private String nextdate;
    private String prvdate;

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

        private String content;
        /**
         * The only int field in the record; happy, sad and the other values stay strings with no
         * parsing.
         */
        private int mood_tag;
        private String mood;
        private String device_id;
        private String happy;
        private String result;
        private String sad;
        /**
         * Upload time as a raw string; it is not converted into a date.
         */
        private String uploadtime;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getSad() {
            return sad;
        }

        public void setSad(String sad) {
            this.sad = sad;
        }

        public String getHappy() {
            return happy;
        }

        public void setHappy(String happy) {
            this.happy = happy;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public int getMood_tag() {
            return mood_tag;
        }

        public void setMood_tag(int mood_tag) {
            this.mood_tag = mood_tag;
        }

        public String getMood() {
            return mood;
        }

        public void setMood(String mood) {
            this.mood = mood;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
}
