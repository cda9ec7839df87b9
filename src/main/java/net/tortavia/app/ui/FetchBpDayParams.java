/*
 * Builds the getbpdaydata query for FetchBpDayTask: userid is the logged-in account, foruserid the
 * member shown by the activity, nowdate the date passed in.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * Day-query parameters for FetchBpDayTask, using the given nowDate.
 */
class FetchBpDayParams extends HashMap<String, Object> {
		final FetchBpDayTask outer;
		final String nowDate;
		FetchBpDayParams(FetchBpDayTask task, String date) {
			outer = task;
			nowDate = date;
			put("action", "getbpdaydata");
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			put("nowdate", nowDate);
		}
	}
