/*
 * JsonTask that fetches one month of sleep data for the SleepHistory activity. It builds the same
 * user-and-month string as SleepHistoryDataTask but sends SleepHistoryLoadParams.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 睡眠历史页: 载入一个月, 得到有记录的月份, 交给 SleepHistory 的 Handler 分页
 */
class SleepHistoryLoadTask extends JsonTask {

	final SleepHistory activity;
	final String month;
	final boolean isRefresh;

	SleepHistoryLoadTask(SleepHistory activity, String month, boolean isRefresh) {
		super(activity.handler);
		this.activity = activity;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	JSONObject load() throws Exception {
		return activity.appContext.fetchJson("sleep_month_" + activity.appContext.getUserId() + "_" + month,
				LoadSleepRunnable.URL, isRefresh, new SleepHistoryLoadParams(this));
	}
}
