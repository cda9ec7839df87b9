/*
 * On a worker thread, posts a manually entered blood pressure record to the URL it shares with
 * PressureLoader and hands the response or the exception to BloodPressureRecord's handler as
 * msg.obj.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 保存一条手动录入的血压记录, 结果交给 BloodPressureRecord 的 Handler
 */
class SubmitRecordTask implements Runnable {

	final BloodPressureRecord record;

	SubmitRecordTask(BloodPressureRecord record) {
		this.record = record;
	}

	@Override
	public void run() {
		Message msg = record.handler.obtainMessage();
		try {
			msg.obj = record.appContext.postJson("", PressureLoader.URL, new SubmitRecordParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		record.handler.sendMessage(msg);
	}
}
