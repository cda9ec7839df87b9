/*
 * Success callback for the "serachDeviceID" lookup; it passes the body to onIndexItemResult, which
 * continues to the bind request.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

import com.android.volley.Response;

public class DeviceFetchListener implements Response.Listener<JSONObject> {

	private final AddMyFamilySettng owner;

	public DeviceFetchListener(final AddMyFamilySettng activity) {
		this.owner = activity;
	}

	@Override
	public void onResponse(final JSONObject obj) {
		owner.onIndexItemResult(obj);
	}

}
