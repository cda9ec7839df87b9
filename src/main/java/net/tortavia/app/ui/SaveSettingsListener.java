/*
 * Volley success callback for saving message settings. The server's msg is toasted every time, and
 * SettingsMsg closes only when type is true.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 消息设置已保存: 提示后返回
 */
class SaveSettingsListener implements Response.Listener<JSONObject> {

	private final SettingsMsg owner;

	SaveSettingsListener(SettingsMsg activity) {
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
