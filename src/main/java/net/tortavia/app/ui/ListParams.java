/*
 * Builds the parameter map for fetching a user's blood-pressure record list from the signed-in and
 * viewed user ids.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class ListParams extends HashMap<String, Object> {
		final FetchBpListTask outer;
		ListParams(FetchBpListTask task) {
			outer = task;
			put("action", "getbpdatalist");
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
		}
	}
