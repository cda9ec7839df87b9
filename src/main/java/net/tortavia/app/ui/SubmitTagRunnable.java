/*
 * Saves a circle's tags. The joined tag string is read when the task is built; run posts it and
 * sends what 1, or what -1 on AppException, to SterLabel's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 保存圈子的标签 (逗号分隔), 结果交给界面的 handler
 */
class SubmitTagRunnable implements Runnable {
	final SterLabel activity;
	final String tag;

	SubmitTagRunnable(SterLabel activity) {
		this.activity = activity;
		// The tags are joined at construction, so edits made after that do not change what run
		// sends.
		tag = activity.tagAdapter.joinTags();
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(1);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, new SetTagParams(this), null);
		} catch (AppException e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
