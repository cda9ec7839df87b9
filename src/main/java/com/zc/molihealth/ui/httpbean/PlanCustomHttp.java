/*
 * Collects sex, height, weight, birth date, blood pressure index and diabetes values beside the
 * inherited BaseUser fields, each through a plain getter and setter with no validation.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

public class PlanCustomHttp extends BaseUser {

	/**
	 * 性别
	 */
	private int mem_sex;
	/**
	 * 身高
	 */
	
    private String men_shengao;
	/**
	 * 体重
	 */
    private String men_tizhong;
	/**
	 * 生日
	 */
    private String mem_birth;
	/**
	 * 血压指数
	 */
    private int bp_index;
	/**
	 * 糖尿病
	 */
    private int diabetes;
	/**
	 * Sex, blood pressure index and diabetes are ints that default to 0, so an unset value reads
	 * the same as an explicit 0. Height, weight and birth date are Strings that stay null until
	 * set.
	 */
	public int getMem_sex() {
		return mem_sex;
	}
	public void setMem_sex(int mem_sex) {
		this.mem_sex = mem_sex;
	}
	public int getBp_index() {
		return bp_index;
	}
	public void setBp_index(int bp_index) {
		this.bp_index = bp_index;
	}
	public int getDiabetes() {
		return diabetes;
	}
	public void setDiabetes(int diabetes) {
		this.diabetes = diabetes;
	}
	public String getMem_birth() {
		return mem_birth;
	}
	public void setMem_birth(String mem_birth) {
		this.mem_birth = mem_birth;
	}
	public String getMen_shengao() {
		return men_shengao;
	}
	public void setMen_shengao(String men_shengao) {
		this.men_shengao = men_shengao;
	}
	public String getMen_tizhong() {
		return men_tizhong;
	}
	public void setMen_tizhong(String men_tizhong) {
		this.men_tizhong = men_tizhong;
	}
}
