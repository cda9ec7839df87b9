/*
 * Builds the getbpdaydata query for FetchBpDayValuesTask from three sources: appContext's user id,
 * the activity's userId as the member queried, and the given date.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * Day-query parameters for FetchBpDayValuesTask, using the given nowDate.
 */
class FetchBpDayValuesParams extends HashMap<String, Object> {
		final FetchBpDayValuesTask outer;
		final String nowDate;
		FetchBpDayValuesParams(FetchBpDayValuesTask task, String date) {
			outer = task;
			nowDate = date;
			put("action", "getbpdaydata");
			// Both ids come from the task's activity, which must already be set when this map is
			// created.
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			put("nowdate", nowDate);
		}
	}
