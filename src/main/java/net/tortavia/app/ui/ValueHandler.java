/*
 * Handler for ValueFromActivity's load result. It closes the loading dialog, rejects anything that
 * is not a JSONObject with type true, then rebuilds the detail layout with one row per valueArr
 * entry.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把孝心值的来源 (valueArr: title, value) 一行一行列出来
 */
class ValueHandler extends Handler {

	private final ValueFromActivity owner;

	ValueHandler(ValueFromActivity activity) {
		this.owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.loadingDialog.dismiss();
		// An exception or a false type leaves needsLoad and the old rows unchanged, so a later
		// load can try again.
		if (!(msg.obj instanceof JSONObject) || !((JSONObject) msg.obj).optBoolean("type", false)) {
			ToastUtils.showToast(owner, "加载失败");
			return;
		}
		owner.needsLoad = false;
		owner.detailLayout.removeAllViews();
		// layouts is replaced with a new list on each successful load and holds the same rows that
		// are added to detailLayout.
		owner.layouts = new ArrayList<LinearLayout>();
		JSONArray values = ((JSONObject) msg.obj).optJSONArray("valueArr");
		// A missing valueArr leaves the detail layout empty.
		for (int i = 0; values != null && i < values.length(); i++) {
			JSONObject item = values.optJSONObject(i);
			LinearLayout row = new LinearLayout(owner);
			TextView title = new TextView(owner);
			title.setText(item.optString("title"));
			TextView value = new TextView(owner);
			value.setText(item.optString("value"));
			// The title gets weight 1 with zero width, so it fills the spare space and the values
			// line up at the right edge.
			row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(value);
			owner.detailLayout.addView(row);
			owner.layouts.add(row);
		}
	}
}
