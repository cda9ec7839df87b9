/*
 * Holds one day's activity or one sport item. Both parse methods fill the same string fields from
 * different keys, and every field starts as "" so the getters never return null.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;
/**
 * 一天的运动: 步数、目标步数、距离、热量与日期
 */
public class SportBean {

	private String steps = "";
	private String targetSteps = "";
	private String distance = "";
	private String calories = "";
	private String date = "";

	public String getSteps() {
		return steps;
	}

	public String getTargetSteps() {
		return targetSteps;
	}

	public String getDistance() {
		return distance;
	}

	public String getCalories() {
		return calories;
	}

	public String getDate() {
		return date;
	}

	/** 一天的运动汇总 (uploadtime, steps, target, distance km, kcal) */
	public void parseDayJson(JSONObject o) {
		date = o.optString("uploadtime");
		steps = o.optString("steps");
		targetSteps = o.optString("target");
		distance = o.optString("distance");
		calories = o.optString("kcal");
	}

	/** 一项运动 (xiangmu_steps, xiangmu_kcal) */
	public void parseItemJson(JSONObject o) {
		date = o.optString("uploadtime");
		steps = o.optString("xiangmu_steps");
		calories = o.optString("xiangmu_kcal");
		distance = o.optString("cxtime");
	}
}
