/*
 * JsonTask for SportsFragmentHistory that fetches one month of sports data from
 * LoadSportsThread.URL; JsonTask sends the result to the fragment's handler.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 载入一个月的每日运动汇总, 交给运动历史页的 Handler 画曲线
 */
class LoadHistoryThread extends JsonTask {

	final SportsFragmentHistory fragment;
	final String month;
	final boolean isRefresh;

	LoadHistoryThread(SportsFragmentHistory fragment, String month, boolean isRefresh) {
		// The handler is read from fragment here, so it must exist before this task is created.
		super(fragment.handler);
		this.fragment = fragment;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	JSONObject load() throws Exception {
		SportsFragmentHistoryMonthParams params = new SportsFragmentHistoryMonthParams(this);
		// Key joins the userid from SportsFragmentHistoryMonthParams with month, as
		// sports_month_5_M for user 5.
		return fragment.appContext.fetchJson("sports_month_" + params.get("userid") + "_" + month,
				LoadSportsThread.URL, isRefresh, params);
	}
}
