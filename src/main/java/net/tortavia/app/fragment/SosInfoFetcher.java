/*
 * Posts a getSOSInfo request for the fragment's forUserId and passes the JSON to the fragment's
 * handler under what 1. If the call throws, obj is null instead.
 */
package net.tortavia.app.fragment;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 取家人最近的 SOS (SosInfoParams), 回应交给 SosHealthPosition 的 handler (what 1)
 */
class SosInfoFetcher implements Runnable {

	/**
	 * SosFlagUpdater and SosLoadTask post to this endpoint too, each with its own parameters.
	 */
	static final String URL_SOS = "http://health.example:8866/act/json_201411/sos.jsp";

	final SosHealthPosition fragment;

	SosInfoFetcher(SosHealthPosition fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage(1);
		try {
			msg.obj = ApiClient.post(fragment.appContext, URL_SOS, new SosInfoParams(this)).getObject();
		} catch (Exception e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
