/*
 * Request parameters for the ranking list: the action name, the current user id, and the group id
 * read from the activity through the load runnable.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class CelebrityListParams extends HashMap<String, Object> {

	CelebrityListParams(CelebrityListLoadRunnable loadRunnable) {
		this.loader = loadRunnable;
		put("action", "getFriendsterFamous");
		put("userid", this.loader.celebrityList.appContext.getUserId());
		put("fs_id", this.loader.celebrityList.fsId);
	}

	final CelebrityListLoadRunnable loader;
}
