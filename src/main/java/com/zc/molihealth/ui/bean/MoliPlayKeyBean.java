/*
 * Adds three string values to HttpRequestMessage, one per pay channel and platform, exposed
 * through plain getters and setters with no validation.
 */
package com.zc.molihealth.ui.bean;

/**
 * @功能：[支付秘钥操作]
 */

public class MoliPlayKeyBean extends HttpRequestMessage {

    /**
     * All three read null until set, and the setters store whatever text they are given.
     */
    private String pk_alipay_android;
    private String pk_alipay_ios;
    private String pk_weixin;

    public String getPk_alipay_ios() {
        return pk_alipay_ios;
    }

    public void setPk_alipay_ios(String pk_alipay_ios) {
        this.pk_alipay_ios = pk_alipay_ios;
    }

    public String getPk_weixin() {
        return pk_weixin;
    }

    public void setPk_weixin(String pk_weixin) {
        this.pk_weixin = pk_weixin;
    }

    public String getPk_alipay_android() {
        return pk_alipay_android;
    }

    public void setPk_alipay_android(String pk_alipay_android) {
        this.pk_alipay_android = pk_alipay_android;
    }
}
