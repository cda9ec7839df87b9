/*
 * Holds one row of the order list, read from JSON by parse; string fields become "" when their key
 * is missing.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;

/**
 * 我的订单中的一项 (status: 1 未支付, 2 已支付, 4 已退订)
 */
public class OrderBean {

	private String orderNo;
	private String subject;
	private String body;
	private String price;
	private String time;
	private int status;

	public void parse(JSONObject json) {
		orderNo = json.optString("orderid");
		subject = json.optString("subject");
		body = json.optString("body");
		price = json.optString("price");
		time = json.optString("addtime");
		// A missing status becomes 0, which matches none of the listed states.
		status = json.optInt("status");
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}
