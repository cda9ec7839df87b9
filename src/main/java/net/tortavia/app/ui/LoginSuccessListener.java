/*
 * Volley success callback for the login request: it passes the JSON reply and the progress dialog
 * to UserLogin.handleLoginResult.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import com.android.volley.Response;
import org.json.JSONObject;

/**
 * 登录的回应交给界面处理
 */
class LoginSuccessListener implements Response.Listener<JSONObject> {

	private final UserLogin owner;
	private final ProgressDialog dialog;

	LoginSuccessListener(UserLogin activity, ProgressDialog dialog) {
		this.owner = activity;
		this.dialog = dialog;
	}

	@Override
	public void onResponse(JSONObject response) {
		// The dialog is handed on, so closing it is left to handleLoginResult.
		owner.handleLoginResult(dialog, response);
	}
}
