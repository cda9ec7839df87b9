/*
 * Worker that posts a DayDataParams request to PressureLoader.URL and hands the JSON reply, or the
 * thrown exception, to the given handler in a Message whose what is dataCount.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 载入正在查看的家庭成员最近一天的血压, 以 what 为 dataCount 的 Message 交给 handler
 */
class DayDataThread implements Runnable {

	final HealthBloodPressure activity;
	final Handler handler;
	final int dataCount;

	DayDataThread(HealthBloodPressure activity, Handler handler, int dataCount) {
		this.activity = activity;
		this.handler = handler;
		this.dataCount = dataCount;
	}

	@Override
	public void run() {
		// The what code is set before the request runs, so success and failure reach the handler
		// under the same code and differ only in obj.
		Message msg = handler.obtainMessage(dataCount);
		try {
			msg.obj = activity.appContext.postJson("", PressureLoader.URL, new DayDataParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		handler.sendMessage(msg);
	}
}
