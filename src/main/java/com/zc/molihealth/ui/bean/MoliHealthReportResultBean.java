/*
 * Carries a report_url string on top of the fields inherited from HttpRequestMessage.
 */
package com.zc.molihealth.ui.bean;

public class MoliHealthReportResultBean extends HttpRequestMessage {

    private String report_url;

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }
}
