/*
 * Volley error listener for the settings screen's update check; any error only shows a fixed
 * failure toast.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 检查更新失败
 */
class VersionErrorListener implements Response.ErrorListener {

	private final Settings owner;

	VersionErrorListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "检查更新失败");
	}
}
