/*
 * Holds one blood pressure reading filled from a server record. parse and parseListItem read the
 * same keys, and the extra getters are aliases over the same fields. getBloodPressure joins the
 * two pressures for display.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;
/**
 * 一次血压测量: 收缩压、舒张压、心率、状态与时间
 */
public class BloodPressureBean {

	/**
	 * Empty-string defaults make the getters return "" rather than null before parse runs.
	 */
	private String highPressure = "";
	private String lowPressure = "";
	private String pulse = "";
	private String state = "";
	private String time = "";

	public String getHighPressure() {
		return highPressure;
	}

	public String getLowPressure() {
		return lowPressure;
	}

	public String getPulse() {
		return pulse;
	}

	public String getState() {
		return state;
	}

	public String getTime() {
		return time;
	}

	private String pulseState = "";

	/** 一条血压记录 (bp_sbp, bp_dbp, bp_pulse, zhuangtai, xinlv_zhuangtai, bp_measuretime) */
	public void parse(JSONObject o) {
		highPressure = o.optString("bp_sbp");
		lowPressure = o.optString("bp_dbp");
		pulse = o.optString("bp_pulse");
		state = o.optString("zhuangtai");
		pulseState = o.optString("xinlv_zhuangtai");
		time = o.optString("bp_measuretime");
	}

	/**
	 * List rows use the same keys as a single record, so this just delegates.
	 */
	public void parseListItem(JSONObject o) {
		parse(o);
	}

	/** "收缩压/舒张压" */
	public String getBloodPressure() {
		// Example: sbp "135" and dbp "85" give "135/85"; before parse the result is just "/".
		return highPressure + "/" + lowPressure;
	}

	public String getMeasureTime() {
		return getTime();
	}

	public String getStatus() {
		return getState();
	}

	public String getPulseStatus() {
		return pulseState;
	}
}
