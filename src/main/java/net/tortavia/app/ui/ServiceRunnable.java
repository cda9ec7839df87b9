/*
 * Worker task for the service screen. It posts one request chosen by type and sends the result to
 * Service's handler, using type as what.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 服务页的数据: type 131097 为应用图片 (广告, ServiceAdParams), 131108 为用户的圈子 (ServiceSterParams);
 * 回应以 type 为 what 交给界面的 handler (出错时 what 为 -1)
 */
class ServiceRunnable implements Runnable {
	static final String URL_SYSAPP = "http://api.app.example:8866/act/json/sysapp.jsp";

	final Service service;
	final int type;
	final boolean isForAPP;

	ServiceRunnable(Service service, int type, boolean isForAPP) {
		this.service = service;
		this.type = type;
		this.isForAPP = isForAPP;
	}

	@Override
	public void run() {
		Message msg = service.handler.obtainMessage(type);
		try {
			// Only 131097 goes to the sysapp endpoint with ServiceAdParams; every other type, not
			// just 131108, goes to URL_FRIENDSTER with ServiceSterParams.
			msg.obj = type == 131097 ? ApiClient.postForJSON(service.appContext, URL_SYSAPP, new ServiceAdParams(this), null)
					: ApiClient.postForJSON(service.appContext, ApiClient.URL_FRIENDSTER, new ServiceSterParams(this), null);
		} catch (Exception e) {
			// what is changed to -1, so the handler can detect failure for any type; obj carries
			// the exception.
			msg.what = -1;
			msg.obj = e;
		}
		service.handler.sendMessage(msg);
	}
}
