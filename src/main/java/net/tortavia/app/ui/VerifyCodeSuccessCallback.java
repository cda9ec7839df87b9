/*
 * Volley success listener for MoliBindPhone's verification-code request: it toasts the server's
 * "msg" field, which optString turns into an empty string when that field is absent.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 取验证码的回应
 */
class VerifyCodeSuccessCallback implements Response.Listener<JSONObject> {

	private final MoliBindPhone owner;

	VerifyCodeSuccessCallback(MoliBindPhone activity) {
		this.owner = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		ToastUtils.showToast(owner, response.optString("msg"));
	}
}
