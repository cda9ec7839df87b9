/*
 * Holds one night's sleep record, either parsed from server JSON or built field by field through
 * setters. parse fills this instance and returns it, and parseList applies it to fresh instances
 * for each array element. The raw source object is kept alongside the mapped fields.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一晚的睡眠记录: 日期, 入睡与起床时间, 有效睡眠, 深睡/中度/浅睡/清醒的时长, 睡眠质量
 */
public class SleepRecord {

	/**
	 * The source JSON object; it is assigned only by parse.
	 */
	private JSONObject sleepData;
	private String sleepDate = "";
	private String goToBedTime = "";
	private String getUpTime = "";
	private String effectiveHours = "";
	private String depthSleep = "";
	private String moderateSleep = "";
	private String shallowSleep = "";
	private String disparitySleep = "";
	private String quality = "";
	private int qualityLevel;
	private String tipsUrl = "";

	/** 一条记录 (sleepdate, s_sleeptime, e_sleeptime, sleep_youxiao, sleep_zhiliang, sleep_level ...) */
	public SleepRecord parse(JSONObject o) {
		// Keeping the raw object lets callers read keys this class does not map.
		sleepData = o;
		sleepDate = o.optString("sleepdate");
		goToBedTime = o.optString("s_sleeptime");
		getUpTime = o.optString("e_sleeptime");
		effectiveHours = o.optString("sleep_youxiao");
		// The four stage durations default to "0" when missing, while the times, the hours and the
		// quality text default to "".
		depthSleep = o.optString("sleep_deep", "0");
		moderateSleep = o.optString("sleep_moderate", "0");
		shallowSleep = o.optString("sleep_shallow", "0");
		disparitySleep = o.optString("sleep_awake", "0");
		quality = o.optString("sleep_zhiliang");
		qualityLevel = o.optInt("sleep_level");
		tipsUrl = o.optString("tips_url");
		// Returning this allows new SleepRecord().parse(o) in one expression, as parseList does.
		return this;
	}

	/**
	 * Each element gets its own new record and the receiver is left unchanged; a null array gives
	 * an empty list.
	 */
	public List<SleepRecord> parseList(JSONArray array) {
		List<SleepRecord> list = new ArrayList<SleepRecord>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new SleepRecord().parse(array.optJSONObject(i)));
		}
		return list;
	}

	/** 这条记录原来的 JSON (新录入, 未经服务器的为 null) */
	public JSONObject getSleepData() {
		return sleepData;
	}

	public String getSleepDate() {
		return sleepDate;
	}

	public void setSleepDate(String sleepDate) {
		this.sleepDate = sleepDate;
	}

	/**
	 * Returns the same value as getSleepDate.
	 */
	public String getRecordTime() {
		return sleepDate;
	}

	public String getGoToBedTime() {
		return goToBedTime;
	}

	public void setGoToBedTime(String goToBedTime) {
		this.goToBedTime = goToBedTime;
	}

	public String getGetUpTime() {
		return getUpTime;
	}

	public void setGetUpTime(String getUpTime) {
		this.getUpTime = getUpTime;
	}

	public String getEffectiveHours() {
		return effectiveHours;
	}

	public void setEffectiveHours(String effectiveHours) {
		this.effectiveHours = effectiveHours;
	}

	public String getDepthSleep() {
		return depthSleep;
	}

	public void setDepthSleep(String depthSleep) {
		this.depthSleep = depthSleep;
	}

	public String getModerateSleep() {
		return moderateSleep;
	}

	public void setModerateSleep(String moderateSleep) {
		this.moderateSleep = moderateSleep;
	}

	public String getShallowSleep() {
		return shallowSleep;
	}

	public void setShallowSleep(String shallowSleep) {
		this.shallowSleep = shallowSleep;
	}

	public String getDisparitySleep() {
		return disparitySleep;
	}

	public void setDisparitySleep(String disparitySleep) {
		this.disparitySleep = disparitySleep;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	/** 1 (好) 到 4 (差), 0 为未评 */
	public int getQualityLevel() {
		return qualityLevel;
	}

	/** 入睡到起床: "23:00 - 06:30" */
	public String getSummaryText() {
		// With neither time set, the result is " - ".
		return goToBedTime + " - " + getUpTime;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}
}
