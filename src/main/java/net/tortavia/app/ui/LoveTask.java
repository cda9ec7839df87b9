/*
 * Worker that posts a LoveParams request to URL_FRIENDSTER and sends the JSON reply to
 * TweetDetailsNew's uiHandler as what 2.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 给文章点赞, 结果交给 TweetDetailsNew 的 uiHandler (what 2)
 */
class LoveTask implements Runnable {
	final TweetDetailsNew activity;

	LoveTask(TweetDetailsNew activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.uiHandler.obtainMessage(2);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, new LoveParams(this), null);
		} catch (AppException e) {
			// An AppException turns what into -1 with the exception as obj, the same failure code
			// DetailLoader uses on this handler.
			msg.what = -1;
			msg.obj = e;
		}
		activity.uiHandler.sendMessage(msg);
	}
}
