/*
 * BpDayTask variant whose request asks for the day held in the activity's userTime, built by
 * FetchBpDayDataParams.
 */
package net.tortavia.app.ui;

import android.os.Handler;

import java.util.HashMap;

/**
 * 载入显示中的那天的记录
 */
class FetchBpDayDataTask extends BpDayTask {

	FetchBpDayDataTask(HealthXueyaActivity activity, Handler handler, int flag) {
		super(activity, handler, flag);
	}

	@Override
	HashMap<String, Object> params() {
		return new FetchBpDayDataParams(this, activity.userTime);
	}
}
