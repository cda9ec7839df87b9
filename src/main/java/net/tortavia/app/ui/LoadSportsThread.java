/*
 * JsonTask that fetches one day's sports summary for SportsFragment, using the day from
 * DaySportListParams.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 重新载入一个运动日页那天的汇总, 结果交给 SportsFragment 的 Handler
 */
class LoadSportsThread extends JsonTask {

	/**
	 * Also the endpoint used by LoadHistoryThread and LoadMonthThread.
	 */
	static final String URL = "http://service.example:8866/act/json_201411/sports.jsp";

	final SportsFragment fragment;
	final boolean isRefresh;

	LoadSportsThread(SportsFragment fragment, boolean isRefresh) {
		super(fragment.handler);
		this.fragment = fragment;
		this.isRefresh = isRefresh;
	}

	@Override
	JSONObject load() throws Exception {
		DaySportListParams params = new DaySportListParams(this);
		// Key joins the user id and the day, so user 7 on day D gives sports_day_7_D.
		return fragment.appContext.fetchJson("sports_day_" + fragment.appContext.getUserId() + "_" + params.get("day"),
				URL, isRefresh, params);
	}
}
