/*
 * Day-data task for HealthXueyaActivity whose params always carry the date currently stored in
 * activity.userTime.
 */
package net.tortavia.app.ui;

import android.os.Handler;

import java.util.HashMap;

/**
 * 载入显示中的那天 (userTime)
 */
class FetchBpDayTask extends BpDayTask {

	FetchBpDayTask(HealthXueyaActivity activity, Handler handler, int flag) {
		super(activity, handler, flag);
	}

	@Override
	HashMap<String, Object> params() {
		return new FetchBpDayParams(this, activity.userTime);
	}
}
