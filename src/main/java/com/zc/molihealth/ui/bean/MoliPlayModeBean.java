/*
 * Holds one pay mode's id, image and callback URL, which playModeResolveData fills from a JSON
 * object.
 */
package com.zc.molihealth.ui.bean;

import org.json.JSONObject;

/**
 * 支付模式
 */

public class MoliPlayModeBean {
    private String id;
    private String pay_image;
    private String callback_url;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPay_image() {
        return pay_image;
    }

    public void setPay_image(String pay_image) {
        this.pay_image = pay_image;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    /**
     * With a null obj the method returns and leaves every field as it was. Otherwise optString
     * gives each field the key's text, or an empty string when the key is absent, so {"id":"2"}
     * sets id to "2" and the other two fields to empty.
     */
    public void playModeResolveData(JSONObject obj) {
        if (obj != null) {
            id = obj.optString("id");
            pay_image = obj.optString("pay_image");
            callback_url = obj.optString("callback_url");
        }
    }
}
