/*
 * Thread that posts LoadDevicesParams to BindDevice.URL_DEVICE and sends the reply object to the
 * activity's handler as what 1.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 取家人与其绑定的设备 (LoadDevicesParams), 结果交给界面的 handler (what 1)
 */
class LoadDevicesTask extends Thread {

	final BindDevice activity;

	LoadDevicesTask(BindDevice activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(1);
		try {
			msg.obj = ApiClient.post(activity.appContext, BindDevice.URL_DEVICE, new LoadDevicesParams(this)).getObject();
		} catch (Exception e) {
			// Failures keep what 1 and send a null obj.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
