/*
 * Adds an order id plus alipay and weixin strings to what HttpRequestMessage carries; the id is a
 * String here, not an int.
 */
package com.zc.molihealth.ui.bean;

/**
 * 创建的订单
 */
public class MoliOrderInfoBean extends HttpRequestMessage {

	private String id;
	private String alipay;
	private String weixin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
