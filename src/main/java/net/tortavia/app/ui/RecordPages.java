package net.tortavia.app.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把按时间由新到旧排好的记录按天分页: pages 由新到旧, dates 由旧到新 (与翻页的位置对应)
 */
class RecordPages {

	final List<JSONArray> pages = new ArrayList<JSONArray>();
	final String[] dates;

	RecordPages(JSONArray records, String timeKey) {
		Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			String time = record.optString(timeKey);
			String day = time.length() >= 10 ? time.substring(0, 10) : time;
			if (!days.containsKey(day)) {
				days.put(day, new JSONArray());
			}
			days.get(day).put(record);
		}
		pages.addAll(days.values());
		dates = new String[days.size()];
		int i = dates.length;
		for (String day : days.keySet()) {
			dates[--i] = day;
		}
	}
}
