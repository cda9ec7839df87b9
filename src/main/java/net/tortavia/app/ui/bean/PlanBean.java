/*
 * Holds a service plan shown for purchase, together with the order placed for it. parse fills the
 * plan fields from JSON. The selection flag and the order fields are set later through setters,
 * and getOrderNo and setOrderNo are aliases for the order id.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务套餐, 以及为它下的订单 (订单号、支付时的标题与说明)
 */
public class PlanBean {

	private String feeId;
	private String name;
	private String price;
	private String introduction;
	/**
	 * parse appends to this list without clearing it, so parsing the same object twice repeats the
	 * tags.
	 */
	private List<String> tags = new ArrayList<String>();
	/**
	 * Selection state for the screen; parse never changes it.
	 */
	private boolean selected;
	/**
	 * orderId, subject and body are set by callers after an order is created; they are never read
	 * from the plan JSON.
	 */
	private String orderId;
	private String subject;
	private String body;

	public void parse(JSONObject json) {
		feeId = json.optString("feeid");
		name = json.optString("name");
		price = json.optString("price");
		introduction = json.optString("introduction");
		JSONArray array = json.optJSONArray("tags");
		for (int i = 0; array != null && i < array.length(); i++) {
			tags.add(array.optString(i));
		}
	}

	public String getFeeId() {
		return feeId;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIntroduction() {
		return introduction;
	}

	public List<String> getTags() {
		return tags;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Alias for orderId; both names share one field.
	 */
	public String getOrderNo() {
		return getOrderId();
	}

	public void setOrderNo(String orderNo) {
		setOrderId(orderNo);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
