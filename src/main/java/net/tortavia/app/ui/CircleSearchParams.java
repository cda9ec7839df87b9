/*
 * Fills the circle search parameter map from the keyword and page held by the given
 * CircleLoadThread, plus the user id from its activity.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class CircleSearchParams extends HashMap<String, Object> {
	final CircleLoadThread thread;

	CircleSearchParams(CircleLoadThread circleLoadThread) {
		super();
		this.thread = circleLoadThread;
		put("action", "searchster");
		put("fs_name", thread.keyword);
		put("userid", thread.activity.appContext.getUserId());
		put("pages", thread.page);
		put("pic", "all");
	}
}
