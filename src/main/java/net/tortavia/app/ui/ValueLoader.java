/*
 * Fetches one category of a user's value-source details for ValueFromActivity and reports back
 * through that activity's handler. run builds the query from the app context's user id and the
 * category number in which. It then posts exactly one message. The message's obj is either the
 * parsed JSONObject or the exception that was thrown, so the handler has to test the type of obj.
 */
package net.tortavia.app.ui;

import android.os.Message;

import java.util.HashMap;

import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.StringUtils;

import org.json.JSONObject;

/**
 * 取孝心值的来源明细 (type 为 which), 回应交给界面的 Handler
 */
class ValueLoader implements Runnable {

	static final String URL = "http://health.example:8866/act/json_201411/guanai.jsp";

	private final ValueFromActivity owner;
	private final int which;

	ValueLoader(ValueFromActivity activity, int which) {
		this.owner = activity;
		this.which = which;
	}

	@Override
	public void run() {
		Message msg = owner.handler.obtainMessage();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "getValueFrom");
			params.put("userid", "" + owner.appContext.getUserId());
			params.put("type", "" + which);
			// Any failure in the request, in reading the stream or in parsing the JSON ends up in
			// the catch below, so no partial result is ever posted.
			msg.obj = new JSONObject(StringUtils.readString(ApiClient.get(owner.appContext, URL, params)));
		} catch (Exception e) {
			msg.obj = e;
		}
		owner.handler.sendMessage(msg);
	}
}
