/*
 * Worker for BloodGlucoseHistory that fetches one month from LoadGlucoseThread.URL via fetchJson
 * and sends the JSON, or the exception, to the activity's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 血糖历史页: 载入一个月, 得到有记录的月份, 交给 BloodGlucoseHistory 的 Handler 分页
 */
class HistoryActivityLoader implements Runnable {

	final BloodGlucoseHistory activity;
	final String month;
	final boolean isRefresh;

	HistoryActivityLoader(BloodGlucoseHistory activity, String month, boolean isRefresh) {
		this.activity = activity;
		this.month = month;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		try {
			ActivityMonthParams params = new ActivityMonthParams(this);
			// The key joins the userid from ActivityMonthParams with month, so user 5 and month M
			// give bloodglucose_month_5_M, the same form HistoryLoader builds.
			msg.obj = activity.appContext.fetchJson("bloodglucose_month_" + params.get("userid") + "_" + month,
					LoadGlucoseThread.URL, isRefresh, params);
		} catch (Exception e) {
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
