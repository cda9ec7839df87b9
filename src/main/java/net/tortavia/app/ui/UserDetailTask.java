/*
 * Worker task that posts UserDetailParams to the circle endpoint. On success the caller's action
 * becomes what; an AppException is sent as what -1, so first-page and next-page loads share one
 * handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 加载个人主页 (用户资料与他的话题的一页); action 0x20001 为第一页, 0x20002 为下一页
 */
class UserDetailTask implements Runnable {
	final PersonalHomepage activity;
	final int action;
	final boolean refresh;

	UserDetailTask(PersonalHomepage activity, int action, boolean refresh) {
		this.activity = activity;
		this.action = action;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(action);
		try {
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, new UserDetailParams(this), null);
		} catch (AppException e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
