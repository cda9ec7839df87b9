/*
 * Response holder that pairs one MoliHeartRateBean with the nextdate and prvdate strings, on top
 * of the fields inherited from HttpRequestMessage.
 */
package com.zc.molihealth.ui.bean;

public class MoliHeartRateDynamicBean extends HttpRequestMessage {

    /**
     * Null until setData is called; the object passed in is stored by reference.
     */
    private MoliHeartRateBean data;
    private String nextdate;
    private String prvdate;

    public String getPrvdate() {
        return prvdate;
    }

    public void setPrvdate(String prvdate) {
        this.prvdate = prvdate;
    }

    public MoliHeartRateBean getData() {
        return data;
    }

    public void setData(MoliHeartRateBean data) {
        this.data = data;
    }

    public String getNextdate() {
        return nextdate;
    }

    public void setNextdate(String nextdate) {
        this.nextdate = nextdate;
    }

}
