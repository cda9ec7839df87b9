/*
 * Volley error callback for saving the emergency contact; it ignores the error and shows a fixed
 * save-failed toast on EmergencyContactActivity.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.velsaro.app.util.ToastUtils;

/**
 * 保存紧急联系人失败
 */
class UpdateContactErrorListener implements Response.ErrorListener {

	private final EmergencyContactActivity owner;

	UpdateContactErrorListener(EmergencyContactActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(owner, "保存失败");
	}
}
