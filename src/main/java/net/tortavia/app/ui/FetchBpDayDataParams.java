/*
 * Request map for the getbpdaydata action: the signed-in account as userid, the activity's userId
 * as foruserid, and the given date as nowdate.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * Day-query parameters for FetchBpDayDataTask, using the given nowDate.
 */
class FetchBpDayDataParams extends HashMap<String, Object> {
		final FetchBpDayDataTask outer;
		final String nowDate;
		FetchBpDayDataParams(FetchBpDayDataTask task, String date) {
			outer = task;
			nowDate = date;
			put("action", "getbpdaydata");
			// Reads through outer.activity, so the task and its activity must be set before this
			// map is built.
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			put("nowdate", nowDate);
		}
	}
