/*
 * Volley error callback for saving message settings; it ignores the error details and shows a
 * fixed save-failed toast on the SettingsMsg screen.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 保存消息设置失败
 */
class SaveSettingsErrorListener implements Response.ErrorListener {

	private final SettingsMsg owner;

	SaveSettingsErrorListener(SettingsMsg activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "保存失败");
	}
}
