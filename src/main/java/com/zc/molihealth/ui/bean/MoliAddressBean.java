/*
 * Holds a recipient's name and mobile number, province, city and area fields, an address line, a
 * default flag and a page size, reached only through plain getters and setters that check nothing.
 * Every field is an int or a String, so a whole instance can pass through Java serialization with
 * no extra handling.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class MoliAddressBean implements Serializable {

	private int id;
	/**
	 * A separate int from id; nothing in this class links the two values or keeps them in step.
	 */
	private int address_id;
	private String mem_name;
	private String mem_mobile;
	private String mem_province;
	private String mem_city;
	private String mem_area;
	private String address;
	/**
	 * Held as a String rather than a boolean and not checked against any set of values; it stays
	 * null until set.
	 */
	private String isdefault;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int pagesize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public String getMem_name() {
		return mem_name;
	}

	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}

	public String getMem_mobile() {
		return mem_mobile;
	}

	public void setMem_mobile(String mem_mobile) {
		this.mem_mobile = mem_mobile;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
}
