/*
 * Request parameters for one care-news page, built from the load thread's page and class name and
 * the user id held in the activity's AppContext.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class CareNewsParams extends HashMap<String, Object> {

	CareNewsParams(CareListLoadThread loadThread) {
		this.loader = loadThread;
		put("action", "getcarenews");
		put("pages", this.loader.page);
		put("userid", this.loader.careList.appContext.getUserId());
		put("classename", this.loader.className);
	}

	final CareListLoadThread loader;
}
