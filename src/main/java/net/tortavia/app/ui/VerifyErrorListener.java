/*
 * Volley error listener for UserRegister's requests; it ignores the error detail and asks the user
 * to check the network.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 注册界面的请求失败
 */
class VerifyErrorListener implements Response.ErrorListener {

	private final UserRegister owner;

	VerifyErrorListener(UserRegister activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "请求失败，请检查网络");
	}
}
