package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * Request parameters for the day query of LoadDayDataTask, for the date in nowDate.
 */
class DayParamsA extends HashMap<String, Object> {
	final LoadDayDataTask outer;
	final String nowDate;
	DayParamsA(LoadDayDataTask ob, String val) {
		outer = ob;
		nowDate = val;
			put("action", "getbpdaydata");
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			put("nowdate", nowDate);
		}
	}
