/*
 * Base task for the blood-pressure screen's requests. A subclass supplies params(), and run posts
 * them with appContext.postJson, then sends the result to handler with what set to flag.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 血压页 (HealthXueyaActivity) 的一个请求: 回应以 what 为 flag 的 Message 交给 handler
 */
abstract class BpDayTask implements Runnable {

	static final String URL = "http://health.example:8866/act/json_201411/bloodpressure.jsp";

	final HealthXueyaActivity activity;
	final Handler handler;
	final int flag;

	BpDayTask(HealthXueyaActivity activity, Handler handler, int flag) {
		this.activity = activity;
		this.handler = handler;
		this.flag = flag;
	}

	/**
	 * run catches anything thrown here and delivers it in obj with the same flag, just like a
	 * failed request.
	 */
	abstract HashMap<String, Object> params() throws Exception;

	@Override
	public void run() {
		Message msg = handler.obtainMessage(flag);
		try {
			msg.obj = activity.appContext.postJson("", URL, params());
		} catch (Exception e) {
			msg.obj = e;
		}
		handler.sendMessage(msg);
	}
}
