/*
 * Posts the appointment-list request and sends the JSON to the activity's handler with what 0, or
 * the exception with what -1. The loader itself is passed to AppointmentParams, so the request can
 * draw on addPage.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 加载我的体检预约 (getYuyueList, 参数见 AppointmentParams); 回应交给界面的 handler (出错时 what 为 -1)
 */
class AppointmentLoader implements Runnable {
	final MyAppointment activity;
	final boolean addPage;

	AppointmentLoader(MyAppointment activity, boolean addPage) {
		this.activity = activity;
		this.addPage = addPage;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_JIGOU, new AppointmentParams(this), null);
		} catch (Exception e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
