/*
 * Declares the order and payment steps: loading the profile, creating an order, requesting and
 * submitting an SMS code, and starting WeChat Pay or Alipay.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.MoliProductBean;

/**
 * 下单与支付的请求 (OrderPayRequest)
 */
public interface OrderPayApi {
	void loadProfile();
	void createOrder(MoliProductBean product);
	void sendSmsCode();
	void submitVerificationCode(String orderId, String code);
	void startWechatPrepay(MoliProductBean order);
	void payWithAlipay(MoliProductBean product);
}
