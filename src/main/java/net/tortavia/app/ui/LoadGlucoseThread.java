/*
 * Worker that fetches the signed-in user's glucose records from URL via fetchJson and posts the
 * JSON, or the exception, to BloodGlucose's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 载入全部血糖记录 (登录用户的), 结果交给 BloodGlucose 的 Handler
 */
class LoadGlucoseThread implements Runnable {

	/**
	 * Also the endpoint used by GlucoseLoader, HistoryActivityLoader and HistoryLoader.
	 */
	static final String URL = "http://health.example:8866/act/json_201411/bloodglucose.jsp";

	final BloodGlucose activity;
	final boolean isRefresh;

	LoadGlucoseThread(BloodGlucose activity, boolean isRefresh) {
		this.activity = activity;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		try {
			// Key is bloodglucose_ plus the user id, so user 7 gives bloodglucose_7.
			msg.obj = activity.appContext.fetchJson("bloodglucose_" + activity.appContext.getUserId(), URL,
					isRefresh, new GlucoseParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
