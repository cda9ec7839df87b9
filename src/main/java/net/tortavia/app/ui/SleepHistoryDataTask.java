/*
 * JsonTask that loads one month of sleep records for SleepFragmentHistory. The first fetchJson
 * argument joins the user id and the month, the same string SleepHistoryLoadTask builds, and
 * isRefresh is passed through.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 载入一个月的睡眠记录, 交给睡眠历史页的 Handler 画曲线
 */
class SleepHistoryDataTask extends JsonTask {

	final SleepFragmentHistory fragment;
	final String month;
	final boolean isRefresh;

	SleepHistoryDataTask(SleepFragmentHistory fragment, String month, boolean isRefresh) {
		super(fragment.handler);
		this.fragment = fragment;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	JSONObject load() throws Exception {
		return fragment.appContext.fetchJson("sleep_month_" + fragment.appContext.getUserId() + "_" + month,
				LoadSleepRunnable.URL, isRefresh, new SleepHistoryDataParams(this));
	}
}
