/*
 * Worker thread that posts UnbindParams built from this task to BindDevice.URL_DEVICE and sends
 * the parsed object to the activity's handler as what 2.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 解除一台设备的绑定 (UnbindParams), 结果交给界面的 handler (what 2)
 */
class UnbindTask extends Thread {

	final BindDevice.UnbindClickListener request;

	UnbindTask(BindDevice.UnbindClickListener request) {
		this.request = request;
	}

	@Override
	public void run() {
		Message msg = request.activity.handler.obtainMessage(2);
		try {
			msg.obj = ApiClient.post(request.activity.appContext, BindDevice.URL_DEVICE, new UnbindParams(this)).getObject();
		} catch (Exception e) {
			// A failure is sent as a null obj, still under what 2.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
