/*
 * On a worker thread, posts a manually entered glucose record to LoadGlucoseThread.URL and sends
 * the JSON response, or the exception thrown, as msg.obj to BloodGlucoseRecord's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 保存一条手动录入的血糖记录, 结果交给 BloodGlucoseRecord 的 Handler
 */
class RecordSubmitter implements Runnable {

	final BloodGlucoseRecord activity;

	RecordSubmitter(BloodGlucoseRecord activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		try {
			msg.obj = activity.appContext.postJson("", LoadGlucoseThread.URL, new GlucoseRecordParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
