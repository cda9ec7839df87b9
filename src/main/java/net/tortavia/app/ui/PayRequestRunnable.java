/*
 * Runs the blocking Alipay payV2 call on the thread that executes it, then posts the result map to
 * the activity's handler as what 1.
 */
package net.tortavia.app.ui;

import com.alipay.sdk.app.PayTask;

/**
 * 在后台调起支付宝支付 (已签名的订单信息); 结果交给界面的 handler
 */
class PayRequestRunnable implements Runnable {
	final MoliPlayBusiness activity;
	final String payInfo;

	PayRequestRunnable(MoliPlayBusiness activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		activity.handler.obtainMessage(1, new PayTask(activity).payV2(payInfo, true)).sendToTarget();
	}
}
