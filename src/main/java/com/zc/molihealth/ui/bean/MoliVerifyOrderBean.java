/*
 * Gathers one order's data on top of HttpRequestMessage: the product's id, type, name, detail and
 * image, the quantity, unit price and total price, gold amounts, the order id, and alipay and
 * weixin strings. Only product_id is numeric and every other value is text. No setter checks or
 * derives anything, so total_price is stored exactly as given rather than computed from number and
 * price.
 */
package com.zc.molihealth.ui.bean;

/**
 * 确认订单
 */
public class MoliVerifyOrderBean extends HttpRequestMessage {

	private int product_id;
	private String product_type;
	private String product_name;
	private String product_detail;
	private String image;
	private String number;
	private String price;
	/**
	 * Nothing here recomputes this from number times price, so when either of those changes the
	 * caller has to set this value as well.
	 */
	private String total_price;
	/**
	 * gold, gold_total and gold_available are three separate strings; this class keeps no relation
	 * between them.
	 */
	private String gold;
	private String gold_total;
	private String gold_available;
	/**
	 * A String, like the id in MoliOrderInfoBean.
	 */
	private String orderid;
	private String alipay;
	private String weixin;

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_detail() {
		return product_detail;
	}

	public void setProduct_detail(String product_detail) {
		this.product_detail = product_detail;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getGold_total() {
		return gold_total;
	}

	public void setGold_total(String gold_total) {
		this.gold_total = gold_total;
	}

	public String getGold_available() {
		return gold_available;
	}

	public void setGold_available(String gold_available) {
		this.gold_available = gold_available;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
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
}
