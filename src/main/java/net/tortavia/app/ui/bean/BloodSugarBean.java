/*
 * Holds one blood sugar reading. parseSummary and parseListItem read the same three keys, and
 * every field starts as an empty string, so the getters never return null.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;
/**
 * 一次血糖测量: 数值与状态
 */
public class BloodSugarBean {

	private String value = "";
	private String state = "";

	public String getValue() {
		return value;
	}

	public String getState() {
		return state;
	}

	private String time = "";

	/** 一条血糖记录 (bloodglucose, status, bg_measure_time) */
	public void parseListItem(JSONObject o) {
		value = o.optString("bloodglucose");
		state = o.optString("status");
		time = o.optString("bg_measure_time");
	}

	public void parseSummary(JSONObject o) {
		parseListItem(o);
	}

	public String getTime() {
		return time;
	}
}
