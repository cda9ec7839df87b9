package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliProductBean;

import java.util.Map;

/**
 * In OrderPresenter, loadProfile, createOrder, submitVerificationCode, sendSmsCode,
 * startWechatPrepay and payWithAlipay call the model. onOrder, onPay and onMap forward to the view. onText does nothing.
 */
public interface OrderCallback {

    public void loadProfile();

    public void onOrder(MoliOrderInfoBean result);

    public void onPay( AlipayPayResult result);

    public void onMap( Map<String,String> value);

    public void createOrder(MoliProductBean result);

    public void onText(String text);

    public void submitVerificationCode(String orderId,String code);

    public void sendSmsCode();

    public void startWechatPrepay( MoliProductBean requestBody);

    public void payWithAlipay( MoliProductBean requestBody);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
