/*
 * Holds a user's basic profile and extends BaseUser: identity, login name, mobile, avatar,
 * password, birth date, sex, region codes, height, weight, and an in-memory login flag. Accessors
 * store and return values exactly as given: mem_birth stays a String, the region fields are int
 * codes, and nothing checks ranges or formats. User builds on this class, so these fields and this
 * toString text sit beneath User's own.
 */
package com.zc.molihealth.ui.bean;

import com.zc.moli.lib.kjframe.database.annotate.Id;

/**
 * 用户基本信息
 */
public class UserBasicInfo extends BaseUser {

    @Id
    private int uid;

    /**
     * Separate from uid; this is the value that getId, setId and toString use.
     */
    private int id;

    /**
     * Kept as a String, unlike the int uid and id.
     */
    private String mem_userid;
    /**
     * 昵称
     */
    private String mem_name;
    /**
     * 用户名
     */
    private String mem_username;
    /**
     * 手机号
     */
    private String mem_mobile;
    /**
     * 用户头像
     */
    private String mem_headpic;
    /**
     * 用户性别
     */
    private int mem_sex;
    /**
     * 密码
     */
    private String mem_password;
    /**
     * 用户区域
     */
    private int mem_area;
    /**
     * 出生日期
     */
    private String mem_birth;
    /**
     * 身高
     */
    private int men_shengao;
    /**
     * 省份
     */
    private int mem_province;
    /**
     * 城市
     */
    private int mem_city;
    /**
     * 体重
     */
    private double men_tizhong;

    /**
     * 记录在线状态
     */
    private boolean login = false;

    /**
     * Stored on its own and never computed from mem_birth here, so the two can disagree unless
     * callers set both.
     */
    private int age;

    public String getMem_password() {
        return mem_password;
    }

    public void setMem_password(String mem_password) {
        this.mem_password = mem_password;
    }

    public int getMem_area() {
        return mem_area;
    }

    public void setMem_area(int mem_area) {
        this.mem_area = mem_area;
    }

    public void setMem_name(String mem_name) {
        this.mem_name = mem_name;
    }

    public void setMem_username(String mem_username) {
        this.mem_username = mem_username;
    }

    public void setMem_mobile(String mem_mobile) {
        this.mem_mobile = mem_mobile;
    }

    public void setMem_headpic(String mem_headpic) {
        this.mem_headpic = mem_headpic;
    }

    public void setMem_sex(int mem_sex) {
        this.mem_sex = mem_sex;
    }

    public String getMem_name() {
        return mem_name;
    }

    public String getMem_username() {
        return mem_username;
    }

    public String getMem_mobile() {
        return mem_mobile;
    }

    public String getMem_headpic() {
        return mem_headpic;
    }

    public int getMem_sex() {
        return mem_sex;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMem_userid() {
        return mem_userid;
    }

    public void setMem_userid(String mem_userid) {
        this.mem_userid = mem_userid;
    }

    public String getMem_birth() {
        return mem_birth;
    }

    public void setMem_birth(String mem_birth) {
        this.mem_birth = mem_birth;
    }

    public int getMen_shengao() {
        return men_shengao;
    }

    public void setMen_shengao(int men_shengao) {
        this.men_shengao = men_shengao;
    }

    public int getMem_province() {
        return mem_province;
    }

    public void setMem_province(int mem_province) {
        this.mem_province = mem_province;
    }

    public int getMem_city() {
        return mem_city;
    }

    public void setMem_city(int mem_city) {
        this.mem_city = mem_city;
    }

    public double getMen_tizhong() {
        return men_tizhong;
    }

    public void setMen_tizhong(double men_tizhong) {
        this.men_tizhong = men_tizhong;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // Prints only id, e.g. UserBasicInfo{id=5} then a space and BaseUser's text; uid and the
        // profile fields are left out.
        return "UserBasicInfo{" +
                "id=" + id +
                "} " + super.toString();
    }
}
