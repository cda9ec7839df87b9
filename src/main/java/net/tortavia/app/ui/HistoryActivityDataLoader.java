/*
 * Worker for BloodPressureHistory that fetches one month from PressureLoader.URL via fetchJson and
 * sends the JSON, or the exception, to the activity's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 血压历史页: 载入一个月, 得到有记录的月份, 交给 BloodPressureHistory 的 Handler 分页
 */
class HistoryActivityDataLoader implements Runnable {

	final BloodPressureHistory activity;
	final String month;
	final boolean isRefresh;

	HistoryActivityDataLoader(BloodPressureHistory activity, String month, boolean isRefresh) {
		this.activity = activity;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		try {
			HistoryActivityMonthParams params = new HistoryActivityMonthParams(this);
			// The key joins the userid from HistoryActivityMonthParams with month, so user 5 and
			// month M give bloodpressure_month_5_M; HistoryDataLoader builds the same key for the
			// same user and month.
			msg.obj = activity.appContext.fetchJson("bloodpressure_month_" + params.get("userid") + "_" + month,
					PressureLoader.URL, isRefresh, params);
		} catch (Exception e) {
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
