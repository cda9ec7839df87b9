/*
 * Carries one sleep record as a MoliSleepDataBean on top of HttpRequestMessage, together with the
 * nextdate and prvdate strings, all stored and returned exactly as given.
 */
package com.zc.molihealth.ui.bean;

/**
 * 睡眠动态
 */

public class MoliSleepDynamicBean extends HttpRequestMessage {

    /**
     * data : {"sleep_time":"22.45","sleep_deep":"00:00","sleep_qiandu":"7","uploadtime":"2016-11-19"}
     * resultflag : 1
     * nextdate : 2016-11-19
     */


    private MoliSleepDataBean data;
    /**
     * Both date fields stay as text and read null until set.
     */
    private String nextdate;//下一条
    private String prvdate;//上一条

    public String getPrvdate() {
        return prvdate;
    }

    public void setPrvdate(String prvdate) {
        this.prvdate = prvdate;
    }

    public MoliSleepDataBean getData() {
        return data;
    }

    public void setData(MoliSleepDataBean data) {
        this.data = data;
    }

    public String getNextdate() {
        return nextdate;
    }

    public void setNextdate(String nextdate) {
        this.nextdate = nextdate;
    }


}
