/*
 * Holds the details of one order as plain Serializable fields, with a getter and a setter for each
 * and no validation.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * No constructor is declared, so the default one leaves every field null.
 */
public class MoliVipServerInfo implements Serializable {
    /**
     * orderid is a String, so the id is kept exactly as given, with no numeric conversion.
     */
    private String orderid;
    private String product_content;
    private String real_name;

    private String mem_mobile;
    private String remark;
    private String product_detail;
    /**
     * The only field that is not a String. java.util.Date is mutable and the getter returns the
     * stored reference, so changing the returned Date also changes this object's value.
     */
    private Date aead_time;
    /**
     * call, real_name and mem_mobile are free-form Strings, and no format is checked when they are
     * set.
     */
    private String call;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProduct_content() {
        return product_content;
    }

    public void setProduct_content(String product_content) {
        this.product_content = product_content;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getMem_mobile() {
        return mem_mobile;
    }

    public void setMem_mobile(String mem_mobile) {
        this.mem_mobile = mem_mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProduct_detail() {
        return product_detail;
    }

    public void setProduct_detail(String product_detail) {
        this.product_detail = product_detail;
    }

    public Date getAead_time() {
        return aead_time;
    }

    public void setAead_time(Date aead_time) {
        this.aead_time = aead_time;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }
}
