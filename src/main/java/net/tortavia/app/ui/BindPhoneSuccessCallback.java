/*
 * Shows the server's msg. When type is true, it stores the number in the user, saves the user
 * through the app context, broadcasts the number and closes the screen.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 绑定手机号的回应: 成功后保存到用户信息并通知首页
 */
class BindPhoneSuccessCallback implements Response.Listener<JSONObject> {

	private final MoliBindPhone owner;
	private final String mobile;

	BindPhoneSuccessCallback(MoliBindPhone activity, String mobile) {
		this.owner = activity;
		this.mobile = mobile;
	}

	@Override
	public void onResponse(JSONObject response) {
		ToastUtils.showToast(owner, response.optString("msg"));
		// A false or missing type leaves the user unchanged and the screen open for another try.
		if (response.optBoolean("type", false)) {
			owner.user.setMobile(mobile);
			owner.appContext.saveUser(owner.user);
			owner.sendBindBroadcast(mobile);
			owner.finish();
		}
	}
}
