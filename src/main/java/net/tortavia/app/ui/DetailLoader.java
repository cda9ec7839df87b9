/*
 * Worker that posts a DetailParams request to URL_FRIENDSTER for this article and sends the JSON
 * reply to TweetDetailsNew's uiHandler as what 1.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 加载一篇文章的详情 (含点赞与评论), 结果交给 TweetDetailsNew 的 uiHandler (what 1)
 */
class DetailLoader implements Runnable {
	final TweetDetailsNew activity;
	final int artId;
	final boolean posted;

	DetailLoader(TweetDetailsNew activity, int artId, boolean posted) {
		this.activity = activity;
		this.artId = artId;
		this.posted = posted;
	}

	@Override
	public void run() {
		Message msg = activity.uiHandler.obtainMessage(1);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, new DetailParams(this), null);
		} catch (AppException e) {
			// An AppException switches what to -1 and carries the exception as obj, so the handler
			// can tell a failure from a detail reply by what alone.
			msg.what = -1;
			msg.obj = e;
		}
		activity.uiHandler.sendMessage(msg);
	}
}
