/*
 * Holds the profile shown on a personal page header: name, avatar, sex, location, age, shengao,
 * tizhong and the counts of fans and guanzhu. Each field is set and read directly.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 圈子个人主页信息
 */
public class PersonalInfoBean implements Serializable {

	private String mem_name;
	private String mem_headpic;
	/**
	 * PersonalCircleAdapter shows its male icon for 0 and 1 and the female icon for any other
	 * value.
	 */
	private int mem_sex;
	private String mem_province;
	private String mem_city;
	private String mem_area;
	/**
	 * The adapter puts city, not the mem_ province, city or area fields, into the header address
	 * text.
	 */
	private String city;
	/**
	 * age, shengao and tizhong are strings passed straight into format resources, so they appear
	 * exactly as received.
	 */
	private String age;
	private String shengao;
	private String tizhong;
	private int fans;
	private int guanzhu;
	/**
	 * Used as an index into the adapter's three follow labels, so it must be 0, 1 or 2; any other
	 * value throws when the header is bound.
	 */
	private int is_fans;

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

	public int getMem_sex() {
		return mem_sex;
	}

	public void setMem_sex(int mem_sex) {
		this.mem_sex = mem_sex;
	}

	public String getMem_province() {
		return mem_province;
	}

	public void setMem_province(String mem_province) {
		this.mem_province = mem_province;
	}

	public String getMem_city() {
		return mem_city;
	}

	public void setMem_city(String mem_city) {
		this.mem_city = mem_city;
	}

	public String getMem_area() {
		return mem_area;
	}

	public void setMem_area(String mem_area) {
		this.mem_area = mem_area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getShengao() {
		return shengao;
	}

	public void setShengao(String shengao) {
		this.shengao = shengao;
	}

	public String getTizhong() {
		return tizhong;
	}

	public void setTizhong(String tizhong) {
		this.tizhong = tizhong;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getGuanzhu() {
		return guanzhu;
	}

	public void setGuanzhu(int guanzhu) {
		this.guanzhu = guanzhu;
	}

	public int getIs_fans() {
		return is_fans;
	}

	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}
}
