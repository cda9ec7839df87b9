/*
 * Worker that fetches one day's glucose records through appContext.fetchJson and passes the JSON,
 * or the exception, to the fragment's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 重新载入一个血糖日页 (该页第一条记录那天) 的记录, 结果交给 Fragment 的 Handler
 */
class GlucoseLoader implements Runnable {

	final BloodGlucoseFragment fragment;
	final boolean isRefresh;

	GlucoseLoader(BloodGlucoseFragment fragment, boolean isRefresh) {
		this.fragment = fragment;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		try {
			GlucoseDayParams params = new GlucoseDayParams(this);
			// The first argument joins the user id and the day from GlucoseDayParams, so user 7 on
			// day D gives bloodglucose_day_7_D; isRefresh is passed through unchanged.
			msg.obj = fragment.appContext.fetchJson("bloodglucose_day_" + fragment.appContext.getUserId() + "_" + params.get("day"),
					LoadGlucoseThread.URL, isRefresh, params);
		} catch (Exception e) {
			msg.obj = e;
		}
		fragment.handler.sendMessage(msg);
	}
}
