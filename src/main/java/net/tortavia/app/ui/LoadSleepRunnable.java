/*
 * JsonTask that fetches the signed-in user's sleep records from URL with SleepParams; JsonTask
 * delivers the result to Sleep's handler.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 载入全部睡眠记录 (登录用户的), 结果交给 Sleep 的 Handler
 */
class LoadSleepRunnable extends JsonTask {

	static final String URL = "http://health.example:8866/act/json_201411/sleep.jsp";

	final Sleep activity;
	final boolean refresh;

	LoadSleepRunnable(Sleep activity, boolean refresh) {
		super(activity.handler);
		this.activity = activity;
		this.refresh = refresh;
	}

	@Override
	JSONObject load() throws Exception {
		// Key is sleep_ plus the user id, so user 7 gives sleep_7.
		return activity.appContext.fetchJson("sleep_" + activity.appContext.getUserId(), URL, refresh,
				new SleepParams(this));
	}
}
