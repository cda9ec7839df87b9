/*
 * Success callback for the invite request; it passes the response to onInviteResult.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

import com.android.volley.Response;

public class InviteSuccessListener implements Response.Listener<JSONObject> {

	private final AddFamilyMember owner;

	public InviteSuccessListener(final AddFamilyMember activity) {
		this.owner = activity;
	}

	@Override
	public void onResponse(final JSONObject obj) {
		this.owner.onInviteResult(obj);
	}

}
