/*
 * Volley error callback for the login request: it closes the progress dialog if still shown, then
 * shows a failure toast.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 登录请求失败: 关闭进度框并提示
 */
class LoginErrorListener implements Response.ErrorListener {

	private final UserLogin owner;
	private final ProgressDialog dialog;

	LoginErrorListener(UserLogin activity, ProgressDialog dialog) {
		this.owner = activity;
		this.dialog = dialog;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The check skips dismiss for a dialog that is no longer on screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		ToastUtils.showToast(owner, "登录失败，请检查网络");
	}
}
