/*
 * Request map for LoadDayDataAsyncTask's getbpdaydata query: the logged-in account as userid, the
 * activity's userId as foruserid, and the passed date as nowdate.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * The same day-query parameters, built for LoadDayDataAsyncTask.
 */
class LoadDayDataAsyncParams extends HashMap<String, Object> {
		final LoadDayDataAsyncTask outer;
		final String nowDate;
		LoadDayDataAsyncParams(LoadDayDataAsyncTask task, String date) {
			outer = task;
			nowDate = date;
			put("action", "getbpdaydata");
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			put("nowdate", nowDate);
		}
	}
