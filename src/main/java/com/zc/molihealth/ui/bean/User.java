/*
 * Holds one user's extended record on top of the basic profile it inherits from UserBasicInfo:
 * social counts, coins, membership, order number, and health and emergency-contact text. Every
 * field is reached only through a plain getter and setter that store the value as given, with no
 * range, null or format checks. The int fields start at 0 and the String fields at null until a
 * setter or a loader fills them, so 0 and null also mean "not set". toString joins its own short
 * text with the parent's, so each level of the class chain adds one piece.
 */
package com.zc.molihealth.ui.bean;

import com.zc.moli.lib.kjframe.database.annotate.Id;

/**
 * 用户信息
 */
public class User extends UserBasicInfo {

    @Id
    private int id;

    /**
     * 粉丝（关注自己）数量
     */
    private int fans;
    /**
     * 关注数量
     */
    private int concern;
    /**
     * 用户来源
     */
    private int user_source;
    /**
     * 产品类型
     */
    private int product_type;
    /**
     * 魔币
     */
    private int gold;
    /**
     * 是否生成报告
     */
    private int report_flag;
    /**
     * 签到目标
     */
    private int target;

    /**
     * Kept as a raw String with no parsing; null until setCalls runs.
     */
    private String calls;
    /**
     *  会员类型
     */
    private int mem_type;

    /**
     * Plain int with no bounds; reads as 0 until setNum is called.
     */
    private int num;

    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 紧急联系人
     */
    private String jinContact_Person;
    /**
     * 联系人
     */
    private String contact_Person;
    /**
     * 既往病史
     */
    private String illness;
    /**
     * 血型
     */
    private String blood_Type;
    /**
     * 过敏史
     */
    private String allergy;
    /**
     * 绑定设备
     */
    private String bind_Dervice;

    /**
     * Stored and returned unchanged as a String; no code here reads or interprets its value.
     */
    private String profileActive;

    private boolean isConnect = false;

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getConcern() {
        return concern;
    }

    public void setConcern(int concern) {
        this.concern = concern;
    }

    public int getUser_source() {
        return user_source;
    }

    public void setUser_source(int user_source) {
        this.user_source = user_source;
    }

    public int getProduct_type() {
        return product_type;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getReport_flag() {
        return report_flag;
    }

    public void setReport_flag(int report_flag) {
        this.report_flag = report_flag;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getCalls() {
        return calls;
    }

    public void setCalls(String calls) {
        this.calls = calls;
    }

    public int getMem_type() {
        return mem_type;
    }

    public void setMem_type(int mem_type) {
        this.mem_type = mem_type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getJinContact_Person() {
        return jinContact_Person;
    }

    public void setJinContact_Person(String jinContact_Person) {
        this.jinContact_Person = jinContact_Person;
    }

    public String getContact_Person() {
        return contact_Person;
    }

    public void setContact_Person(String contact_Person) {
        this.contact_Person = contact_Person;
    }

    public String getIllness() {
        return illness;
    }

    public void setIllness(String illness) {
        this.illness = illness;
    }

    public String getBlood_Type() {
        return blood_Type;
    }

    public void setBlood_Type(String blood_Type) {
        this.blood_Type = blood_Type;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getBind_Dervice() {
        return bind_Dervice;
    }

    public void setBind_Dervice(String bind_Dervice) {
        this.bind_Dervice = bind_Dervice;
    }

    public String getProfileActive() {
        return profileActive;
    }

    public void setProfileActive(String profileActive) {
        this.profileActive = profileActive;
    }

    @Override
    public String toString() {
        // Prints only orderNo, as User{orderNo='A1'} followed by a space and the parent's text; a
        // null orderNo prints as orderNo='null', because string concatenation turns null into the
        // word null.
        return "User{orderNo='" + orderNo + "'} " + super.toString();
    }
}
