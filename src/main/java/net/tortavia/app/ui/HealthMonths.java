/*
 * Turns a reply's months array into a String array, falling back to the one queried month when the
 * array is absent or empty.
 */
package net.tortavia.app.ui;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史页的月份: 回应里有记录的月份 (months, 由新到旧); 没有时只有所查的那个月
 */
class HealthMonths {

	static String[] of(JSONObject json, String month) {
		JSONArray months = json.optJSONArray("months");
		// Both fallback cases give a one-element array, so callers always receive at least one
		// month.
		if (months == null || months.length() == 0) {
			return new String[] { month };
		}
		String[] result = new String[months.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = months.optString(i);
		}
		return result;
	}
}
