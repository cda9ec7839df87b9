/*
 * Worker that posts a DelFamilyParams request to URL_FAMILY and sends the reply object to the
 * activity's saveHandler as what 1.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 把家人移出家人圈 (DelFamilyParams), 结果交给界面的 saveHandler (what 1)
 */
class DelFamilyThread implements Runnable {

	final ModifyMyFamilyInfoActivity.DelFamilyAsyncTask task;

	DelFamilyThread(ModifyMyFamilyInfoActivity.DelFamilyAsyncTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ModifyMyFamilyInfoActivity activity = task.activity;
		Message msg = activity.saveHandler.obtainMessage(1);
		try {
			msg.obj = ApiClient.post(activity.application, ModifyMyFamilyInfoActivity.URL_FAMILY, new DelFamilyParams(this)).getObject();
		} catch (Exception e) {
			// Any failure is sent as a null obj under the same what 1, so the handler has to read
			// null as an error.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
