/*
 * Request parameters for setFriendsterNote: the current user id, the circle's fs_id from sterInfo
 * and SterNote's already URL-encoded note.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class SetNoteParams extends HashMap<String,Object> {
	final SubmitNoteRunnable runnable;
	SetNoteParams(SubmitNoteRunnable Runnable) {
		runnable = Runnable;
		put("action", "setFriendsterNote");
		put("userid", runnable.activity.appContext.getUserId());
		put("fs_id", runnable.activity.sterInfo.optInt("fs_id"));
		put("fs_note", runnable.activity.encodedNote);
	}
}
