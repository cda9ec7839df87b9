/*
 * Success callback for the family list request. It closes the loading dialog before passing the
 * response to onFamilyLoaded, so the dialog is gone even if parsing fails.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;

import org.json.JSONObject;

import com.android.volley.Response;

public class FamilyLoadListener implements Response.Listener<JSONObject> {

	private final AddMyFamilySettng owner;

	private final ProgressDialog dialog;

	public FamilyLoadListener(final AddMyFamilySettng activity, ProgressDialog dialog) {
		this.owner = activity;
		this.dialog = dialog;
	}

	@Override
	public void onResponse(final JSONObject obj) {
		this.dialog.dismiss();
		this.owner.onFamilyLoaded(obj);
	}

}
