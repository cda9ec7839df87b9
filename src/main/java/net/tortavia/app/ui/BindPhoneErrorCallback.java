/*
 * Handles a failed phone-binding request by showing a fixed failure toast; the details of the
 * error are dropped and the screen stays open.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 绑定手机号的请求失败
 */
class BindPhoneErrorCallback implements Response.ErrorListener {

	private final MoliBindPhone owner;

	BindPhoneErrorCallback(MoliBindPhone activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "绑定失败");
	}
}
