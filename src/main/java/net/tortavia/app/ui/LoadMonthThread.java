/*
 * JsonTask for SportsHistory that fetches one month from LoadSportsThread.URL; JsonTask hands the
 * JSON, or the exception, to the activity's handler.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 运动历史页: 载入一个月的每日汇总与有记录的月份, 交给 SportsHistory 的 Handler 分页
 */
class LoadMonthThread extends JsonTask {

	final SportsHistory activity;
	final String month;
	final boolean isRefresh;

	LoadMonthThread(SportsHistory activity, String month, boolean isRefresh) {
		super(activity.handler);
		this.activity = activity;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	JSONObject load() throws Exception {
		SportsHistoryMonthParams params = new SportsHistoryMonthParams(this);
		// Same key form as LoadHistoryThread, sports_month_ plus userid plus month, so both share
		// one key for a user and month.
		return activity.appContext.fetchJson("sports_month_" + params.get("userid") + "_" + month,
				LoadSportsThread.URL, isRefresh, params);
	}
}
