/*
 * Runnable that posts one page of a user search to URL_FRIENDSTER, with UserSearchParams built
 * from keyword and page. It sends the JSON as what 1, or the AppException as what -1, to
 * SearchUser's handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 按手机号或昵称 (keyword 已编码) 搜索用户的一页, 结果交给 SearchUser 的 handler
 */
class UserLoadThread implements Runnable {
	final SearchUser activity;
	final String keyword;
	final int page;

	UserLoadThread(SearchUser activity, String keyword, int page) {
		this.activity = activity;
		this.keyword = keyword;
		this.page = page;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(1);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, new UserSearchParams(this), null);
		} catch (AppException e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
