/*
 * Groups records by the first ten characters of their time field, in the order each day first
 * appears, and builds a reversed date array for a pager. drop removes the fragments of an earlier
 * load before a new adapter takes over.
 */
package net.tortavia.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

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
		// LinkedHashMap keeps days in first-seen order, so newest-first input gives pages that run
		// from newest to oldest.
		Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			String time = record.optString(timeKey);
			// A time shorter than ten characters is used whole as its own day.
			String day = time.length() >= 10 ? time.substring(0, 10) : time;
			if (!days.containsKey(day)) {
				days.put(day, new JSONArray());
			}
			days.get(day).put(record);
		}
		pages.addAll(days.values());
		dates = new String[days.size()];
		// dates is filled from the end: with days A, B, C in map order it becomes C, B, A, so
		// dates[i] is the day of pages[size - 1 - i].
		int i = dates.length;
		for (String day : days.keySet()) {
			dates[--i] = day;
		}
	}

	/** 丢掉上次载入的各页, 让新的 Adapter 重新建立它们 */
	static void drop(FragmentActivity activity, Fragment[] fragments) {
		if (fragments == null) {
			return;
		}
		FragmentTransaction remove = activity.getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			if (f != null) {
				remove.remove(f);
			}
		}
		// The removal runs at once, so the fragments are gone before a new adapter is set, and it
		// does not throw after the state has been saved.
		remove.commitNowAllowingStateLoss();
	}
}
