/*
 * Carries the editable profile fields (birthday, name, height, weight, mobile, sex, avatar,
 * province, city, area and a phone number) as Strings, with no checks in any setter. Province,
 * city and area start with preset code strings, so an instance whose region setters never run
 * still holds those values. All the other fields start as null.
 */
package com.zc.molihealth.ui.bean;

public class MoliEditPersonInformationBean {

    private String mem_birth; //生日
    /**
     * userid is a String here but an int in BaseUser, so copying between the two needs a
     * conversion.
     */
    private String userid; //用户id
    private String mem_name; //用户名称
    private String men_shengao; //用户身高
    private String men_tizhong; //当前体重
    private String mem_mobile; //用户手机号
    /**
     * The city and area defaults apply only until their setters run. Passing null replaces them
     * with null, not with the default.
     */
    private String mem_city = "110100";
    private String mem_area = "110101";
    /**
     * setMem_sex accepts any String; nothing here limits it to the two codes.
     */
    private String mem_sex; //用户性别(1男 2女)
    private String mem_headpic; //用户头像
    private String mem_province = "110000"; //省
    /**
     * calls and mem_mobile are set independently; neither one fills in the other.
     */
    private String calls ;//电话

    public String getMem_city() {
        return mem_city;
    }

    public void setMem_city(String mem_city) {
        this.mem_city = mem_city;
    }

    public String getMem_birth() {
        return mem_birth;
    }

    public void setMem_birth(String mem_birth) {
        this.mem_birth = mem_birth;
    }

    public String getMen_tizhong() {
        return men_tizhong;
    }

    public void setMen_tizhong(String men_tizhong) {
        this.men_tizhong = men_tizhong;
    }

    public String getMem_name() {
        return mem_name;
    }

    public void setMem_name(String mem_name) {
        this.mem_name = mem_name;
    }

    public String getMem_headpic() {
        return mem_headpic;
    }

    public void setMem_headpic(String mem_headpic) {
        this.mem_headpic = mem_headpic;
    }

    public String getMem_area() {
        return mem_area;
    }

    public void setMem_area(String mem_area) {
        this.mem_area = mem_area;
    }

    public String getMen_shengao() {
        return men_shengao;
    }

    public void setMen_shengao(String men_shengao) {
        this.men_shengao = men_shengao;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMem_mobile() {
        return mem_mobile;
    }

    public void setMem_mobile(String mem_mobile) {
        this.mem_mobile = mem_mobile;
    }

    public String getMem_sex() {
        return mem_sex;
    }

    public void setMem_sex(String mem_sex) {
        this.mem_sex = mem_sex;
    }

    public String getCalls() {
        return calls;
    }

    public void setCalls(String calls) {
        this.calls = calls;
    }

    public String getMem_province() {
        return mem_province;
    }

    public void setMem_province(String mem_province) {
        this.mem_province = mem_province;
    }
}
