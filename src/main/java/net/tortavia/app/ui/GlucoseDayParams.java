/*
 * Request parameters for one day's glucose list. The day is the first ten characters of the first
 * record's bg_measure_time.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class GlucoseDayParams extends HashMap<String, Object>{
	final GlucoseLoader loader;
	GlucoseDayParams(final GlucoseLoader loader){
		super();
		this.loader=loader;
		put("action", "daytanglist");			
		put("userid", "");
		put("day", loader.fragment.glucoseArray.optJSONObject(0).optString("bg_measure_time").substring(0, 10));
		
	}
}
