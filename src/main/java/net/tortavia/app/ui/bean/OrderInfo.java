/*
 * Holds an order's detail, filled by parseJson from the server's JSON.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;

/**
 * 订单详情 (state: 1 未支付, 2 已支付, 4 已退订; type 3、4 为可退订的包月业务)
 */
public class OrderInfo {

	private String orderNo;
	private String productName;
	private String description;
	private String startTime;
	private String endTime;
	private int state;
	private int type;

	public void parseJson(JSONObject json) {
		// A null object leaves every field at its default: null strings, and 0 for state and type.
		if (json == null) {
			return;
		}
		orderNo = json.optString("orderid");
		productName = json.optString("productname");
		description = json.optString("description");
		// Start and end times stay null when absent, while the other strings become empty.
		startTime = json.optString("starttime", null);
		endTime = json.optString("endtime", null);
		state = json.optInt("state");
		type = json.optInt("type");
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}
}
