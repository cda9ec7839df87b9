/*
 * On a worker thread, fetches the logged-in user's blood pressure records and sends either the
 * JSON result or the thrown exception as msg.obj to BloodPressure's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 载入全部血压记录 (登录用户的), 结果交给 BloodPressure 的 Handler
 */
class PressureLoader implements Runnable {

	/**
	 * SubmitRecordTask also uses this address when it saves a record.
	 */
	static final String URL = "http://health.example:8866/act/json_201411/bloodpressure.jsp";

	final BloodPressure activity;
	final boolean isRefresh;

	PressureLoader(BloodPressure activity, boolean isRefresh) {
		this.activity = activity;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		try {
			// The first argument contains the user id, so it differs for each user; isRefresh is
			// passed through unchanged.
			msg.obj = activity.appContext.fetchJson("bloodpressure_" + activity.appContext.getUserId(), URL,
					isRefresh, new PressureParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
