/*
 * Request map for one month of readings: the list action, the selected family member's key_userid
 * and the loader's month string.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

// Request parameters for one month of readings
class HistoryActivityMonthParams extends HashMap<String, Object> {
	final HistoryActivityDataLoader loader;

	HistoryActivityMonthParams(HistoryActivityDataLoader loader) {
		super();
		this.loader = loader;
		put("action", "xueyalist");
		put("userid", IndexActivity.familyMember.get("key_userid"));
		put("month", this.loader.month);
	}
}
