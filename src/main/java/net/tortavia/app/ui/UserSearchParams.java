/*
 * Fills the user search parameter map from the keyword and page held by the given UserLoadThread
 * and the user id from its activity; pic is always all, so the map has five entries.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/***************************************************************************
 ***************************** 向服务器端请求参数 ****************************
 ***************************************************************************/
class UserSearchParams extends HashMap<String, Object> {
	final UserLoadThread thread;

	UserSearchParams(UserLoadThread userLoadThread) {
	super();
	this.thread = userLoadThread;
	put("action", "searchuserlist");
	put("keyword",thread.keyword);
	put("userid", thread.activity.appContext.getUserId());
	put("pages", thread.page);
	put("pic", "all");
}
}
