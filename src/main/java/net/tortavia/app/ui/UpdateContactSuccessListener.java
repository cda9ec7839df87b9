/*
 * Volley success callback for saving the emergency contact. The server's msg is toasted even when
 * the save fails, and the screen closes only when type is true, so a rejected save leaves the form
 * open.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 紧急联系人已保存: 提示后返回
 */
class UpdateContactSuccessListener implements Response.Listener<JSONObject> {

	private final EmergencyContactActivity owner;

	UpdateContactSuccessListener(EmergencyContactActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		ToastUtils.showToast(owner, response.optString("msg"));
		if (response.optBoolean("type", false)) {
			owner.finish();
		}
	}
}
