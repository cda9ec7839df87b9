/*
 * Worker that posts MeasureUploadParams to PressureLoader.URL and sends the reply, or the
 * exception, to the activity's m_Handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 上传血压计量得的一次血压 (正在查看的家庭成员的), 结果交给 m_Handler
 */
class MeasureUploadThread implements Runnable {

	final HealthBloodPressure activity;
	final boolean save;

	MeasureUploadThread(HealthBloodPressure activity, boolean save) {
		this.activity = activity;
		this.save = save;
	}

	@Override
	public void run() {
		// what is 1 when save is true and 0 otherwise, set before the request so failures keep it
		// too.
		Message msg = activity.m_Handler.obtainMessage(save ? 1 : 0);
		try {
			msg.obj = activity.appContext.postJson("", PressureLoader.URL, new MeasureUploadParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		activity.m_Handler.sendMessage(msg);
	}
}
