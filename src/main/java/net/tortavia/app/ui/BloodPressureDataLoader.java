/*
 * Fetches one day of blood-pressure data through appContext.fetchJson and hands the result or the
 * exception to the fragment's handler in obj. what stays 0 in both cases, so the receiver must
 * check the type of obj.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 重新载入一个血压日页 (该页第一条记录那天) 的记录, 结果交给 Fragment 的 Handler
 */
class BloodPressureDataLoader implements Runnable {

	final BloodPressureFragment fragment;
	final boolean isRefresh;

	BloodPressureDataLoader(BloodPressureFragment fragment, boolean isRefresh) {
		this.fragment = fragment;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		try {
			DayPressureParams params = new DayPressureParams(this);
			// The cache key joins the user id and the parameters' day value: user 42 with day
			// value D gives "bloodpressure_day_42_D".
			msg.obj = fragment.appContext.fetchJson("bloodpressure_day_" + fragment.appContext.getUserId() + "_" + params.get("day"),
					PressureLoader.URL, isRefresh, params);
		} catch (Exception e) {
			msg.obj = e;
		}
		fragment.handler.sendMessage(msg);
	}
}
