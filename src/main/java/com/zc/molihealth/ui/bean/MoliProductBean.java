/*
 * Holds one product entry for ordering: its id, feesid, package data, price, order number and
 * checked state, plus text for a detail dialog and four payment-related strings. Every member is a
 * plain field behind a getter and setter. Every field starts with a value, so no getter returns
 * null unless a caller has stored null.
 */
package com.zc.molihealth.ui.bean;

/**
 * 商品实体类
 */
public class MoliProductBean {

    /**
     * The numeric fields are ints that start at 0, and nothing keeps id or feesid positive.
     */
    private int id=0; //商品id
    private int feesid=0; //服务月份
    private int inpackage=0;
    /**
     * Starts true, so a newly built product counts as checked until setChecken(false) is called.
     */
    private boolean checken=true; //状态
    /**
     * The price is text rather than a number, so any arithmetic on it needs parsing first; it
     * starts empty.
     */
    private String unit_price=""; //价格
    private String orderNo=""; //订单号

    // 用于显示功能详细信息弹框
    private String give = "";// 给点服务：give(显示购物车用)
    private String business_introduce = "";// 商品说明business_introduce:房地车险需要的商品说明
    private String service_content = "";// 服务介绍
    private String package_name = "";
    /**
     * These four strings start empty and are stored as given. The class never pairs alipay with
     * ali_key or weixin with weixin_key.
     */
    private String alipay="";
    private String weixin="";
    private String weixin_key="";
    private String ali_key="";


    public String getGive() {
        return give;
    }

    public void setGive(String give) {
        this.give = give;
    }

    public String getBusiness_introduce() {
        return business_introduce;
    }

    public void setBusiness_introduce(String business_introduce) {
        this.business_introduce = business_introduce;
    }

    public int getFeesid() {
        return feesid;
    }

    public void setFeesid(int feesid) {
        this.feesid = feesid;
    }

    public String getService_content() {
        return service_content;
    }

    public void setService_content(String service_content) {
        this.service_content = service_content;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getInpackage() {
        return inpackage;
    }

    public void setInpackage(int inpackage) {
        this.inpackage = inpackage;
    }

    /**
     * 商品id
     * @return
     */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 价格
     * @return
     */
    public String getUnit_price() {
        return unit_price;
    }
    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    /**
     * 订单号
     * @return
     */
    public String getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 是否选中(加入购物车)
     * @return
     */
    public boolean isChecken() {
        return checken;
    }
    public void setChecken(boolean checken) {
        this.checken = checken;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getWeixin_key() {
        return weixin_key;
    }

    public void setWeixin_key(String weixin_key) {
        this.weixin_key = weixin_key;
    }

    public String getAli_key() {
        return ali_key;
    }

    public void setAli_key(String ali_key) {
        this.ali_key = ali_key;
    }
}
