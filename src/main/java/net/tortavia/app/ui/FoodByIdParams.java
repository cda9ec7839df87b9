/*
 * Builds the getfoodByID request map from the loading thread's page index and the logged-in user's
 * id.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class FoodByIdParams extends HashMap<String, Object> {
	final LoadDocsThread thread;

	FoodByIdParams(LoadDocsThread thread) {
		this.thread = thread;
		put("action", "getfoodByID");
		put("pageIndex", thread.pageIndex);
		put("userid", thread.activity.user.getUid());
	}
}
