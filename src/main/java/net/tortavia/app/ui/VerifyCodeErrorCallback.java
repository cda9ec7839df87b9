/*
 * Volley error listener for MoliBindPhone's verification-code request; whatever the error is, it
 * only shows a fixed failure toast on that activity.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 取验证码的请求失败
 */
class VerifyCodeErrorCallback implements Response.ErrorListener {

	private final MoliBindPhone owner;

	VerifyCodeErrorCallback(MoliBindPhone activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "获取验证码失败");
	}
}
