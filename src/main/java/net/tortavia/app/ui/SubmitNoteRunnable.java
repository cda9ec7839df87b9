/*
 * Worker task that saves a circle note through ApiClient.postForJSON and sends the result to
 * SterNote's handler as what 1, or as what -1 with the AppException when the call fails.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 保存圈子的备注, 结果交给界面的 handler
 */
class SubmitNoteRunnable implements Runnable {
	final SterNote activity;

	SubmitNoteRunnable(SterNote activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(1);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, new SetNoteParams(this), null);
		} catch (AppException e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
