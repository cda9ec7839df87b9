/*
 * Thread that posts MobileOrderParams for one page to URL_FRIENDSTER and sends the JSON reply to
 * callback, with type as the message's what.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 加载好友排行 (按手机号)的一页, 结果 (what 为 type) 交给 callback
 */
class MobileOrderThread extends Thread {
	final Rank_Fragment fragment;
	final int page;
	final int type;
	final Handler callback;

	MobileOrderThread(Rank_Fragment fragment, int page, int type, Handler callback) {
		this.fragment = fragment;
		this.page = page;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void run() {
		// type lets one callback tell this list's replies from others, such as
		// LocationOrderThread's.
		Message msg = callback.obtainMessage(type);
		try {
			msg.obj = ApiClient.postForJSON(fragment.appContext, ApiClient.URL_FRIENDSTER, new MobileOrderParams(this), null);
		} catch (AppException e) {
			// AppException replaces what with -1 and puts the exception in obj.
			msg.what = -1;
			msg.obj = e;
		}
		callback.sendMessage(msg);
	}
}
