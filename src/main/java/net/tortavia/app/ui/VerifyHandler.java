/*
 * Handles the single message posted by VerifyCodeThread, on the handler's own thread.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;
import net.velsaro.app.bean.Result;
import net.velsaro.app.util.ToastUtils;

/**
 * 取验证码的结果: 成功后开始倒计时
 */
class VerifyHandler extends Handler {

	private final BindingAccount owner;

	VerifyHandler(BindingAccount activity) {
		this.owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A Result shows its server message and starts the countdown only when it reports OK; any
		// other obj, such as a caught exception, shows a fixed failure text.
		if (msg.obj instanceof Result) {
			Result result = (Result) msg.obj;
			ToastUtils.showMessage(owner, result.getMessage());
			if (result.OK()) {
				owner.countDownTimer.start();
			}
		} else {
			ToastUtils.showMessage(owner, "获取验证码失败");
		}
	}
}
