/*
 * Error callback for the invite request; it passes null to onInviteResult, which shows the failure
 * message and closes the progress dialog.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class InviteErrorListener implements Response.ErrorListener {

	private final AddFamilyMember owner;

	public InviteErrorListener(final AddFamilyMember activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		this.owner.onInviteResult(null);
	}

}
