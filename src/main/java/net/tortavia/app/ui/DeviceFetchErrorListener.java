/*
 * Error callback for the "serachDeviceID" lookup; it closes the owner's progress dialog, and the
 * bind request is never sent.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DeviceFetchErrorListener implements Response.ErrorListener
{

	private final AddMyFamilySettng owner;

	public DeviceFetchErrorListener(final AddMyFamilySettng activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		owner.progressDialog.dismiss();
	}

}
