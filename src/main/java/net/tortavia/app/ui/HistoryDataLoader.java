/*
 * Worker for BloodPressureFragmentHistory that fetches one month of pressure records from
 * PressureLoader.URL and passes the JSON, or the exception, to the fragment's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 载入一个月的血压记录 (正在查看的家庭成员), 交给血压历史页的 Handler 画曲线
 */
class HistoryDataLoader implements Runnable {

	final BloodPressureFragmentHistory fragment;
	final String month;
	final boolean isRefresh;

	HistoryDataLoader(BloodPressureFragmentHistory fragment, String month, boolean isRefresh) {
		this.fragment = fragment;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		try {
			HistoryMonthParams params = new HistoryMonthParams(this);
			// Built as bloodpressure_month_ plus userid plus month, matching
			// HistoryActivityDataLoader, so the fragment and the history activity share one key
			// for a user and month.
			msg.obj = fragment.appContext.fetchJson("bloodpressure_month_" + params.get("userid") + "_" + month,
					PressureLoader.URL, isRefresh, params);
		} catch (Exception e) {
			msg.obj = e;
		}
		fragment.handler.sendMessage(msg);
	}
}
