/*
 * Worker that posts FamilyLocationParams to URL_LOCATION and sends the reply object to
 * CircleLocationView's handler as what 1.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 取家人们的位置 (FamilyLocationParams), 回应交给 CircleLocationView 的 handler
 */
class FamilyLocationLoader implements Runnable {

	static final String URL_LOCATION = "http://server.example:8866/act/json_201411/userdata.jsp";

	final CircleLocationView activity;

	FamilyLocationLoader(CircleLocationView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(1);
		try {
			msg.obj = ApiClient.post(activity.appContext, URL_LOCATION, new FamilyLocationParams(this)).getObject();
		} catch (Exception e) {
			// A failed request still reaches the handler as what 1, with a null obj in place of
			// the reply.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
