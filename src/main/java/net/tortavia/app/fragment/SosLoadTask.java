/*
 * Fetches the SOS history through SosHistoryParams from the shared SOS endpoint and passes the
 * JSON to the activity's handler as what 1.
 */
package net.tortavia.app.fragment;

import net.velsaro.app.api.ApiClient;

import org.json.JSONObject;

/**
 * 取家人的 SOS 记录 (SosHistoryParams), 在界面线程交给 SosDistoryRecordActivity
 */
class SosLoadTask implements Runnable {

	final SosDistoryRecordActivity owner;

	SosLoadTask(SosDistoryRecordActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		JSONObject data = null;
		try {
			data = ApiClient.post(owner.appContext, SosInfoFetcher.URL_SOS, new SosHistoryParams(this)).getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the request fails, the stack trace is printed and data stays null, so the handler
		// still gets a what-1 message, but with a null obj.
		owner.handler.obtainMessage(1, data).sendToTarget();
	}
}
