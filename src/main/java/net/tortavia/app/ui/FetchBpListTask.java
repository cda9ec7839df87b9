/*
 * BpDayTask variant that fills its request from ListParams, taking no date, with the same handler
 * and flag as the day tasks.
 */
package net.tortavia.app.ui;

import android.os.Handler;

import java.util.HashMap;

/**
 * 载入全部血压记录 (记录列表)
 */
class FetchBpListTask extends BpDayTask {

	FetchBpListTask(HealthXueyaActivity activity, Handler handler, int flag) {
		super(activity, handler, flag);
	}

	@Override
	HashMap<String, Object> params() {
		return new ListParams(this);
	}
}
