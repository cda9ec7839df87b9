/*
 * Volley success callback for forgot-password requests. It always toasts the server's msg, stops
 * when type is false or missing, and otherwise acts according to sendType.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 找回密码的回应: 取验证码成功后开始倒计时; 重设成功后回到登录
 */
class RequestSuccessListener implements Response.Listener<JSONObject> {

	private final ForgotPassword owner;
	private final int sendType;

	RequestSuccessListener(ForgotPassword activity, int sendType) {
		this.owner = activity;
		this.sendType = sendType;
	}

	@Override
	public void onResponse(JSONObject response) {
		ToastUtils.showToast(owner, response.optString("msg"));
		if (!response.optBoolean("type", false)) {
			return;
		}
		// sendType 0 starts the resend countdown; any other value returns to UserLogin and closes
		// this screen.
		if (sendType == 0) {
			owner.timer.start();
		} else {
			owner.startActivity(new Intent(owner, UserLogin.class));
			owner.finish();
		}
	}
}
