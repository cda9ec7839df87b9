/*
 * BpDayTask variant for the values of the shown day: params() passes activity.userTime as the date
 * to FetchBpDayValuesParams.
 */
package net.tortavia.app.ui;

import android.os.Handler;

import java.util.HashMap;

/**
 * 载入显示中的那天的数值
 */
class FetchBpDayValuesTask extends BpDayTask {

	FetchBpDayValuesTask(HealthXueyaActivity activity, Handler handler, int flag) {
		super(activity, handler, flag);
	}

	@Override
	HashMap<String, Object> params() {
		return new FetchBpDayValuesParams(this, activity.userTime);
	}
}
