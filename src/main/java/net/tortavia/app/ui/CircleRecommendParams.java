/*
 * Fills the parameter map for the recommended-circle request with the current user id, read
 * through the activity of the given CircleLoadThread, and a fixed pic value of all.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/***************************************************************************
 ***************************** 向服务器端请求参数 ****************************
 ***************************************************************************/

class CircleRecommendParams extends HashMap<String, Object> {
	final CircleLoadThread thread;

	CircleRecommendParams(CircleLoadThread circleLoadThread) {
		super();
		this.thread = circleLoadThread;
		put("action", "getRecomSter");
		put("userid", thread.activity.appContext.getUserId());
		put("pic", "all");
	}
}
