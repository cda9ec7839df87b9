/*
 * Worker task that posts one meter reading, built by UploadMeasureParams from this task, to
 * LoadGlucoseThread.URL; the response or the exception goes to HealthXuetang's handler as msg.obj
 * under what 101.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 上传血糖仪量得的一次血糖 (正在查看的家庭成员的), 结果以 what 101 交给 HealthXuetang 的 handler
 */
class UploadMeasureTask implements Runnable {

	final HealthXuetang healthXuetang;
	final boolean measured;

	UploadMeasureTask(HealthXuetang healthXuetang, boolean measured) {
		this.healthXuetang = healthXuetang;
		this.measured = measured;
	}

	@Override
	public void run() {
		Message msg = healthXuetang.handler.obtainMessage(101);
		try {
			msg.obj = healthXuetang.appContext.postJson("", LoadGlucoseThread.URL, new UploadMeasureParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		healthXuetang.handler.sendMessage(msg);
	}
}
