/*
 * Request parameters for setFriendsterTag: the current user id, the circle's fs_id from sterInfo
 * and the runnable's tag value.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class SetTagParams extends HashMap<String,Object> {
	final SubmitTagRunnable runnable;
	SetTagParams(SubmitTagRunnable Runnable) {
		runnable = Runnable;
		put("action", "setFriendsterTag");
		put("userid", runnable.activity.appContext.getUserId());
		put("fs_id", runnable.activity.sterInfo.optInt("fs_id"));
		put("fs_tag", runnable.tag);
	}
}
