/*
 * Response holder that adds two strings, road and weiyi, to the fields inherited from
 * HttpRequestMessage.
 */
package com.zc.molihealth.ui.bean;

public class MoliOrderSubscribeGuahaoBean extends HttpRequestMessage {

    private String road;
    private String weiyi;

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getWeiyi() {
        return weiyi;
    }

    public void setWeiyi(String weiyi) {
        this.weiyi = weiyi;
    }
}
