/*
 * JsonTask that reloads one day of sleep records for a SleepFragment; the fragment's handler,
 * passed to super, receives the result.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 重新载入一个睡眠日页那天的记录, 结果交给 SleepFragment 的 Handler
 */
class SleepDataTask extends JsonTask {

	final SleepFragment fragment;
	final boolean isRefresh;

	SleepDataTask(SleepFragment fragment, boolean isRefresh) {
		super(fragment.handler);
		this.fragment = fragment;
		this.isRefresh = isRefresh;
	}

	@Override
	JSONObject load() throws Exception {
		// params is built first because its day value is also part of the first fetchJson
		// argument, together with the user id.
		SleepDataParams params = new SleepDataParams(this);
		return fragment.appContext.fetchJson("sleep_day_" + fragment.appContext.getUserId() + "_" + params.get("day"),
				LoadSleepRunnable.URL, isRefresh, params);
	}
}
