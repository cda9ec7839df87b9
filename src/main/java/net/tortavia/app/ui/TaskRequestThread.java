/*
 * Worker thread for GuanaiTaskDetail's care-task requests. It builds TaskRequestParams from its
 * own fields, posts them to URL_TASK and sends the parsed object to the given handler under the
 * caller's what.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 关爱任务的请求 (TaskRequestParams: action 与任务 id), 回应交给 handler (what 区分请求)
 */
class TaskRequestThread extends Thread {

	static final String URL_TASK = "http://api.example:8866/act/json/task.jsp";

	final GuanaiTaskDetail activity;
	final int what;
	final String action;
	final int page;
	final int addOrResume;
	/**
	 * The handler is passed in rather than taken from the activity, so each caller chooses where
	 * its reply goes.
	 */
	private final Handler handler;

	TaskRequestThread(GuanaiTaskDetail activity, int what, String action, int page, int addOrResume, Handler handler) {
		this.activity = activity;
		this.what = what;
		this.action = action;
		this.page = page;
		this.addOrResume = addOrResume;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what);
		try {
			msg.obj = ApiClient.post(activity.appContext, URL_TASK, new TaskRequestParams(this)).getObject();
		} catch (Exception e) {
			// Any failure arrives as a null obj under the same what, so the handler has to read
			// null as an error.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
