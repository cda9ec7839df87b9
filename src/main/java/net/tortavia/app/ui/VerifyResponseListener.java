/*
 * Volley success listener shared by UserRegister's two requests, which are told apart by who; it
 * always toasts the server's "msg" first.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;
import org.json.JSONObject;

/**
 * 注册界面的回应: 取验证码成功后开始倒计时; 注册成功后去完善资料
 */
class VerifyResponseListener implements Response.Listener<JSONObject> {

	private final UserRegister owner;
	/**
	 * 0 marks the verification-code request; any other value marks the registration request.
	 */
	private final int who;

	VerifyResponseListener(UserRegister activity, int who) {
		this.owner = activity;
		this.who = who;
	}

	@Override
	public void onResponse(JSONObject response) {
		ToastUtils.showToast(owner, response.optString("msg"));
		// A "type" that is false or missing stops here after the toast, so the screen does not
		// change.
		if (!response.optBoolean("type", false)) {
			return;
		}
		if (who == 0) {
			owner.countDownTimer.start();
		} else {
			Intent intent = new Intent(owner, PerfectUserInfo.class);
			// A missing userid becomes "0" through optInt.
			intent.putExtra("userid", "" + response.optInt("userid"));
			intent.putExtra("upwd", owner.passwordInput.getText().toString().trim());
			owner.startActivity(intent);
			// Calling finish removes the registration screen, so Back from PerfectUserInfo does
			// not return to it.
			owner.finish();
		}
	}
}
