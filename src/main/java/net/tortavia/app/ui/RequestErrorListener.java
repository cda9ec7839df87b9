/*
 * Volley error callback for the forgot-password request; whatever the error, it only shows a fixed
 * network-failure toast on the ForgotPassword screen.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 找回密码的请求失败
 */
class RequestErrorListener implements Response.ErrorListener {

	private final ForgotPassword owner;

	RequestErrorListener(ForgotPassword activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "请求失败，请检查网络");
	}
}
