/*
 * Request parameters for the getMemberList action, taking fs_id and pages from the loading
 * runnable.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class GetMemberListParams extends HashMap<String,Object> {
	final LoadMembersRunnable runnable;
	GetMemberListParams(LoadMembersRunnable Runnable) {
		runnable = Runnable;
		put("action","getMemberList");
		put("fs_id", runnable.member.fsId);
		put("pages", runnable.pages);
	}
}
