/*
 * Carries product_type, name, IDcard and two mobile numbers on top of BaseUser's fields, each
 * through a plain getter and setter. Nothing is checked. The Strings stay null and product_type
 * stays 0 until set.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

/**
 * 急速就医请求
 */
public class RapidlyHttp extends BaseUser {

	private int product_type;
	private String name;
	/**
	 * The accessors keep the field's mixed case, as getIDcard and setIDcard.
	 */
	private String IDcard;
	private String mobile1;
	private String mobile2;

	public int getProduct_type() {
		return product_type;
	}

	public void setProduct_type(int product_type) {
		this.product_type = product_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIDcard() {
		return IDcard;
	}

	public void setIDcard(String IDcard) {
		this.IDcard = IDcard;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}
}
