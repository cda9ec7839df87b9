/*
 * Builds the SOS history request parameters, reading both user ids from the fragment owning the
 * given SosLoadTask.
 */
package net.tortavia.app.fragment;

import java.util.HashMap;

class SosHistoryParams extends HashMap<String, Object> {
	final SosLoadTask loadTask;
	
	SosHistoryParams(SosLoadTask loadTask) {
		super();
		this.loadTask = loadTask;
		this.put("action", "getSOSHistoryInfo");
		this.put("userid", this.loadTask.owner.appContext.getUserId());
		this.put("foruserid", this.loadTask.owner.userId);
	}

}
