/*
 * Volley success listener for the update check: it parses the response into an Update and compares
 * its version code with the installed package's.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import net.velsaro.app.bean.Update;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 服务器上的版本比本机新时询问是否更新
 */
class VersionListener implements Response.Listener<JSONObject> {

	private final Settings owner;

	VersionListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		Update update = Update.fromJSON(response);
		// Example: a server code of 12 against an installed 11 opens the dialog; a server code of
		// 11, or a null Update, shows the up-to-date toast.
		if (update != null && update.getVersionCode() > owner.appContext.getPackageInfo().versionCode) {
			owner.showUpdateDialog(update);
		} else {
			ToastUtils.showToast(owner, "已是最新版本");
		}
	}
}
