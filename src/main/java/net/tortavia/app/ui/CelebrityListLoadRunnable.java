/*
 * Posts the famous-list request built by CelebrityListParams and sends the JSON to CelebrityList's
 * handler as what 1, or the AppException as what -1.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 加载圈子的名人榜, 结果交给 CelebrityList 的 handler
 */
class CelebrityListLoadRunnable implements Runnable {
	final CelebrityList celebrityList;
	final boolean refresh;

	CelebrityListLoadRunnable(CelebrityList celebrityList, boolean refresh) {
		this.celebrityList = celebrityList;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		Message msg = celebrityList.handler.obtainMessage(1);
		try {
			// Only AppException is caught here; other exceptions leave run without any message
			// being sent.
			msg.obj = ApiClient.postForJSON(celebrityList.appContext, ApiClient.URL_FRIENDSTER, new CelebrityListParams(this), null);
		} catch (AppException e) {
			msg.what = -1;
			msg.obj = e;
		}
		celebrityList.handler.sendMessage(msg);
	}
}
