/*
 * Builds the parameter map for one day's blood-pressure data, adding the chosen date as nowdate to
 * the signed-in and viewed user ids.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class LoadDayDataParams extends HashMap<String, Object> {
	final LoadDayDataTask outer;
	final String nowDate;
	LoadDayDataParams(LoadDayDataTask task, String date) {
		outer = task;
		nowDate = date;
			put("action", "getbpdaydata");
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			put("nowdate", nowDate);
		}
	}
