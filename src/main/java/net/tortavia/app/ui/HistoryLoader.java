/*
 * Worker for BloodGlucoseFragmentHistory that fetches one month of glucose records from
 * LoadGlucoseThread.URL and passes the JSON, or the exception, to the fragment's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 载入一个月的血糖记录 (正在查看的家庭成员), 交给血糖历史页的 Handler 画曲线
 */
class HistoryLoader implements Runnable {

	final BloodGlucoseFragmentHistory fragment;
	final String month;
	final boolean isRefresh;

	HistoryLoader(BloodGlucoseFragmentHistory fragment, String month, boolean isRefresh) {
		this.fragment = fragment;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		try {
			HistoryMonthParams params = new HistoryMonthParams(this);
			// Built as bloodglucose_month_ plus userid plus month, matching HistoryActivityLoader,
			// so the fragment and the history activity share one key for a user and month.
			msg.obj = fragment.appContext.fetchJson("bloodglucose_month_" + params.get("userid") + "_" + month,
					LoadGlucoseThread.URL, isRefresh, params);
		} catch (Exception e) {
			msg.obj = e;
		}
		fragment.handler.sendMessage(msg);
	}
}
