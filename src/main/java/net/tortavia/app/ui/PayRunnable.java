/*
 * Runs the blocking Alipay payV2 call for an order-list payment and posts its result to
 * MyOrderInfo's payhandler as what 1.
 */
package net.tortavia.app.ui;

import com.alipay.sdk.app.PayTask;

/**
 * 在后台调起支付宝支付订单列表中的订单; 结果交给界面的 payhandler
 */
class PayRunnable implements Runnable {
	final MyOrderInfo activity;
	final String payInfo;

	PayRunnable(MyOrderInfo activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		activity.payhandler.obtainMessage(1, new PayTask(activity).payV2(payInfo, true)).sendToTarget();
	}
}
