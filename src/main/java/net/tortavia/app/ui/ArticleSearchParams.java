/*
 * Builds the parameter map for the article search request, taking the user id, current page and
 * search label from the activity held by the given ArticleLoadThread.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/***************************************************************************
 ***************************** 向服务器端请求参数 ****************************
 ***************************************************************************/
class ArticleSearchParams extends HashMap<String, Object> {
	final ArticleLoadThread thread;

	ArticleSearchParams(ArticleLoadThread articleLoadThread)
			throws UnsupportedEncodingException {
		super();
		this.thread = articleLoadThread;
		put("action", "getFriendSterArticleSearch");
		put("userid", thread.activity.appContext.getUserId());
		put("fs_id", 0);
		put("pages", thread.activity.page);
		put("fs_type", 0);
		// The label is URL-encoded as UTF-8 here, which is why the constructor declares
		// UnsupportedEncodingException.
		put("search_key", URLEncoder.encode(thread.activity.label, "utf-8"));
		put("is_tag", 0);
	}
}
