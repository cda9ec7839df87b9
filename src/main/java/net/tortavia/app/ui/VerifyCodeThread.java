/*
 * Worker thread that requests a verification code for BindingAccount and posts exactly one message
 * to the given handler. The message carries a Result on success or the caught exception otherwise,
 * and VerifyHandler expects both cases.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;
import net.tortavia.app.AppContext;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.util.StringUtils;

/**
 * 取手机验证码 (VerifyCodeParams), 结果 (Result) 交给界面的 Handler
 */
class VerifyCodeThread extends Thread {

	/**
	 * These fields are package-visible, and the thread itself is handed to VerifyCodeParams to
	 * build the query.
	 */
	final BindingAccount activity;
	final String mobile;
	private final Handler handler;

	VerifyCodeThread(BindingAccount activity, String mobile, Handler handler) {
		this.activity = activity;
		this.mobile = mobile;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			AppContext appContext = (AppContext) activity.getApplication();
			msg.obj = Result.fromJSON(StringUtils.readString(ApiClient.get(appContext, ApiClient.URL_LOGIN,
					new VerifyCodeParams(this))));
		} catch (Exception e) {
			msg.obj = e;
		}
		handler.sendMessage(msg);
	}
}
