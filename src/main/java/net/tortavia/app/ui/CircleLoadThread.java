/*
 * Posts a circle query to the friendster endpoint and returns the JSON to SearchCircle's handler
 * with what equal to searchType. An AppException is sent with what -1 instead.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 加载圈子: searchType 131099 为推荐的圈子, 131100 为按名称搜索 (keyword 已编码); 结果交给 handler
 */
class CircleLoadThread implements Runnable {
	final SearchCircle activity;
	final int searchType;
	final String keyword;
	final int page;

	CircleLoadThread(SearchCircle activity, int searchType, String keyword, int page) {
		this.activity = activity;
		this.searchType = searchType;
		this.keyword = keyword;
		this.page = page;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(searchType);
		try {
			// Only 131100 selects the search parameters; every other searchType, 131099 included,
			// uses the recommendation parameters.
			msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER,
					searchType == 131100 ? new CircleSearchParams(this) : new CircleRecommendParams(this), null);
		} catch (AppException e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
