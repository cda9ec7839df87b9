/*
 * Shared handler for entry screens. It hides the optional progress view and treats a JSONObject
 * whose type is true as success; anything else toasts the server's msg or a default and makes the
 * optional button clickable again.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 录入页保存的结果: 成功则带着 RESULT_OK 关闭录入页, 否则提示并让按钮可再点
 */
class SavedHandler extends Handler {

	private final Activity activity;
	private final View progress;
	private final View button;

	SavedHandler(Activity activity, View progress, View button) {
		this.activity = activity;
		this.progress = progress;
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		// Any obj that is not a JSONObject, such as an exception from a worker, counts as failure.
		JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
		if (json != null && json.optBoolean("type", false)) {
			// The server's msg is shown when present; the default appears only when msg is
			// missing.
			ToastUtils.showToast(activity, json.optString("msg", "保存成功"));
			// RESULT_OK lets a caller waiting in onActivityResult tell that the save succeeded
			// before it reloads.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			ToastUtils.showToast(activity, json != null ? json.optString("msg", "保存失败") : "保存失败");
			if (button != null) {
				button.setClickable(true);
			}
		}
	}
}
