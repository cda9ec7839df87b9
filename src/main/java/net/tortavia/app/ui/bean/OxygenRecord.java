/*
 * Holds one blood oxygen or temperature reading. parseList builds a new record for each array
 * element, and the type argument decides which set of value, status and level fields is filled.
 * The receiver only serves as a factory.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次血氧 (type 0) 或体温 (type 1) 的测量: 时间, 数值, 状态及其等级 (0 到 5, 对应状态的颜色)
 */
public class OxygenRecord {

	private String date = "";
	private String spo2Value = "";
	private String spo2Status = "";
	private int spo2Level;
	private String tempValue = "";
	private String tempStatus = "";
	private int tempLevel;
	private String tipUrl = "";

	/** 一条记录 (uploadtime, oximetry 或 temperature, status, level, tips_url) */
	public OxygenRecord parseRecord(JSONObject o, int type) {
		OxygenRecord r = new OxygenRecord();
		r.date = o.optString("uploadtime");
		// Clamps the level to 0..5: 7 becomes 5, -2 becomes 0, and a missing level is 0.
		int level = Math.max(0, Math.min(5, o.optInt("level")));
		// Any type other than 0 is read as temperature.
		if (type == 0) {
			r.spo2Value = o.optString("oximetry");
			r.spo2Status = o.optString("status");
			r.spo2Level = level;
		} else {
			r.tempValue = o.optString("temperature");
			r.tempStatus = o.optString("status");
			r.tempLevel = level;
		}
		r.tipUrl = o.optString("tips_url");
		return r;
	}

	public List<OxygenRecord> parseList(JSONArray array, int type) {
		List<OxygenRecord> list = new ArrayList<OxygenRecord>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parseRecord(array.optJSONObject(i), type));
		}
		return list;
	}

	public String getDate() {
		return date;
	}

	public String getSpo2Value() {
		return spo2Value;
	}

	public String getSpo2Status() {
		return spo2Status;
	}

	public int getSpo2Level() {
		return spo2Level;
	}

	public String getTempValue() {
		return tempValue;
	}

	public String getTempStatus() {
		return tempStatus;
	}

	public int getTempLevel() {
		return tempLevel;
	}

	public String getTipUrl() {
		return tipUrl;
	}
}
