/*
 * Month-list request parameters built from either a HistoryLoader or a HistoryDataLoader, with the
 * other loader field left null.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class HistoryMonthParams extends HashMap<String, Object>{
	final HistoryLoader loader;
	HistoryMonthParams(final HistoryLoader loader){
		super();
		this.loader=loader;
		// Both loader fields are final, so each constructor must assign both.
		this.dataLoader = null;
		put("action", "xuetanglist");			
		put("userid", IndexActivity.familyMember.get("key_userid"));
		put("month", loader.month);
		
	}

	final HistoryDataLoader dataLoader;

	// Request parameters for one month of blood pressure readings (xueya)
	HistoryMonthParams(HistoryDataLoader loader) {
		super();
		this.loader = null;
		this.dataLoader = loader;
		put("action", "xueyalist");
		put("userid", IndexActivity.familyMember.get("key_userid"));
		put("month", this.dataLoader.month);
	}
}
