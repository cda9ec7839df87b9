/*
 * Plain holder for an order's details: string id and user_id, an introduction text, int pay mode,
 * fee id and order state, a package name, and four java.util.Date times.
 */
package com.zc.molihealth.ui.bean;

import java.util.Date;

public class MoliOrderDetailBean {

    /**
     * id and user_id are strings, while feesid is an int.
     */
    private String id;
    private String user_id;
    private String business_introduce;
    /**
     * pay_mode and order_state are plain ints; this class enforces no set of valid values.
     */
    private int pay_mode; //支付方式
    private int feesid;
    private String package_name; //项目名
    private int order_state;
    /**
     * The Date fields are stored by reference: each setter keeps the caller's object and each
     * getter returns it, so changing that Date later also changes this bean.
     */
    private Date effective_time; //有效期
    private Date aead_time;
    private Date insert_time; //创建时间
    private Date pay_time; //付款时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBusiness_introduce() {
        return business_introduce;
    }

    public void setBusiness_introduce(String business_introduce) {
        this.business_introduce = business_introduce;
    }

    public int getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(int pay_mode) {
        this.pay_mode = pay_mode;
    }

    public int getFeesid() {
        return feesid;
    }

    public void setFeesid(int feesid) {
        this.feesid = feesid;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public Date getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(Date effective_time) {
        this.effective_time = effective_time;
    }

    public Date getAead_time() {
        return aead_time;
    }

    public void setAead_time(Date aead_time) {
        this.aead_time = aead_time;
    }

    public Date getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(Date insert_time) {
        this.insert_time = insert_time;
    }

    public Date getPay_time() {
        return pay_time;
    }

    public void setPay_time(Date pay_time) {
        this.pay_time = pay_time;
    }
}
