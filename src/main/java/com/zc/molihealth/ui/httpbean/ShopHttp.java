/*
 * Carries shop values in one object: a delivery address with recipient name, phone and province,
 * city and area ids, and a product with its type, quantity, visibility and validity flags. It also
 * holds a total price and available gold as text, plus order id, content and real name. Each
 * accessor reads or writes its field directly. The class adds Serializable, and every field it
 * declares is an int or a String.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's members. Adding,
 * removing or retyping a member changes that value, and data serialized before the change then
 * fails to deserialize.
 */
public class ShopHttp extends BaseUser implements Serializable {
	/** 地址id */
	private int address_id;
	/**是否默认*/
	private int isdefault;
	/**金额*/
	private String total_price;
	/** 收货人姓名 */
	private String mem_name;
	/** 收货人手机号 */
	private String mem_mobile;
	/** 地址 */
	private String address;
	/**用户省份*/
	private int mem_province;
	/**用户城市*/
	private int mem_city;
	/**区域id*/
	private int mem_area;
	/**
	 * id is separate from address_id and product_id. Like every int field here it defaults to 0,
	 * so 0 also reads as unset.
	 */
	private int id;
	//商品id
	private String product_id;
	//类型(0:积分商城1:有偿租赁，2:积分兑换)
	private String product_type;
	//数量
	private int number;
	//是否可见
	private int is_look;
	/**是否有效*/
	private int isdel;
	//金币
	private String gold_available;
	/**
	 * real_name and the recipient's mem_name are independent fields; setting one never fills in
	 * the other.
	 */
	private String real_name;
	private String content;
	private String orderid;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMem_area() {
		return mem_area;
	}

	public void setMem_area(int mem_area) {
		this.mem_area = mem_area;
	}

	/**
	 * total_price and gold_available are Strings, so amounts keep whatever text the caller
	 * supplies, and any arithmetic on them needs parsing first.
	 */
	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}



	public int getIs_look() {
		return is_look;
	}

	public void setIs_look(int is_look) {
		this.is_look = is_look;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	public String getMem_name() {
		return mem_name;
	}

	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getGold_available() {
		return gold_available;
	}

	public void setGold_available(String gold_available) {
		this.gold_available = gold_available;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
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
}
