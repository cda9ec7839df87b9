/*
 * Posts an article search built by ArticleSearchParams and hands the JSON to SearchArticle's
 * handler, using the caller's action as the message code.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

import java.io.UnsupportedEncodingException;

/**
 * 按专题标签搜索文章 (一页), 结果交给 SearchArticle 的 handler: what 为 action, 出错时为 -1
 */
class ArticleLoadThread implements Runnable {
	final SearchArticle activity;
	final int action;
	final boolean showError;

	ArticleLoadThread(SearchArticle activity, int action, boolean showError) {
		this.activity = activity;
		this.action = action;
		this.showError = showError;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(action);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER,
					new ArticleSearchParams(this), null);
		} catch (AppException e) {
			// When showError is false, an AppException is sent as what 0 instead of -1, still
			// carrying the exception in obj. An encoding error is sent as -1 whatever showError
			// is.
			msg.what = showError ? -1 : 0;
			msg.obj = e;
		} catch (UnsupportedEncodingException e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
