/*
 * BpDayTask variant that queries the date fixed at construction, building its request through
 * LoadDayDataParams.
 */
package net.tortavia.app.ui;

import android.os.Handler;

import java.util.HashMap;

/**
 * 载入某一天 (前一天或后一天) 的血压
 */
class LoadDayDataTask extends BpDayTask {

	final String date;

	LoadDayDataTask(HealthXueyaActivity activity, Handler handler, int flag, String date) {
		super(activity, handler, flag);
		this.date = date;
	}

	@Override
	HashMap<String, Object> params() {
		return new LoadDayDataParams(this, date);
	}
}
