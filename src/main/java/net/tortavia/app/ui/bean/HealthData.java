/*
 * Holds the home page's data and is refilled on each parse call. The banner and service lists are
 * rebuilt, and the blood pressure, blood sugar and step sections are kept as raw JSON objects. The
 * getters read from these objects and supply display defaults when a key is absent.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的数据: 轮播、服务格子, 最近的血压、血糖与步数 (及各自的记录数与时间), 收费服务的缴费状态
 * (paystate: 0 无需缴费, 1 已缴费, 2 须缴费, feemsg 为缴费提示)
 */
public class HealthData {

	/**
	 * These final lists are cleared and refilled by parse, so any caller holding a reference sees
	 * the new contents.
	 */
	private final List<AdBanner> banners = new ArrayList<AdBanner>();
	/**
	 * Declared as Object, but parse fills it only with MoliServiceBean items.
	 */
	private final List<Object> services = new ArrayList<Object>();
	private JSONObject bp = new JSONObject();
	private JSONObject bg = new JSONObject();
	private JSONObject step = new JSONObject();
	private int payState;
	private String feeMessage;

	public void parse(JSONObject json) {
		banners.clear();
		services.clear();
		JSONArray array = json.optJSONArray("banner");
		// A missing "banner" array leaves the list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			banners.add(AdBanner.parse(array.optJSONObject(i)));
		}
		array = json.optJSONArray("service");
		for (int i = 0; array != null && i < array.length(); i++) {
			MoliServiceBean service = new MoliServiceBean();
			service.myServiceResolveData(array.optJSONObject(i));
			services.add(service);
		}
		bp = object(json, "bp");
		bg = object(json, "bg");
		step = object(json, "step");
		payState = json.optInt("paystate");
		feeMessage = json.optString("feemsg");
	}

	/**
	 * Substitutes an empty object for a missing section, so the getters below never see null.
	 */
	private static JSONObject object(JSONObject json, String key) {
		JSONObject o = json.optJSONObject(key);
		return o == null ? new JSONObject() : o;
	}

	public List<AdBanner> getBanners() {
		return banners;
	}

	public List<Object> getServices() {
		return services;
	}

	/**
	 * Any payState other than 1 or 2, including the 0 given by a missing "paystate", counts as
	 * neither paid nor due.
	 */
	public boolean isPaid() {
		return payState == 1;
	}

	public boolean needsPayment() {
		return payState == 2;
	}

	public String getFeeMessage() {
		return feeMessage;
	}

	public String getPressureNum() {
		// Defaults apply only when the key is absent: a missing "bp" section gives a count of "0"
		// and pressures of "--".
		return bp.optString("num", "0");
	}

	public String getSugarNum() {
		return bg.optString("num", "0");
	}

	public String getStepNum() {
		return step.optString("num", "0");
	}

	public String getHighPressure() {
		return bp.optString("sbp", "--");
	}

	public String getLowPressure() {
		return bp.optString("dbp", "--");
	}

	public String getSugarPeriod() {
		return bg.optString("period");
	}

	public String getSugarValue() {
		return bg.optString("value", "--");
	}

	public String getSteps() {
		return step.optString("steps", "0");
	}

	public String getPressureTime() {
		return bp.optString("time");
	}

	public String getSugarTime() {
		return bg.optString("time");
	}

	public String getStepTime() {
		return step.optString("time");
	}
}
