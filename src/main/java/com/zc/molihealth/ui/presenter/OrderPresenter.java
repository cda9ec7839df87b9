/*
 * Connects an order-and-payment screen to OrderPayRequest. Order creation, the SMS code,
 * verification and the two prepay calls go to the model, and the model answers through this
 * object's on-methods. Those methods pass created orders, Alipay results and result maps on to the
 * view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliProductBean;

import java.util.Map;

public class OrderPresenter implements OrderCallback {

    /**
     * Typed as OrderPayApi but created as an OrderPayRequest, with this presenter as the object it
     * reports back to.
     */
    private com.zc.molihealth.ui.request.OrderPayApi model;

    private com.zc.molihealth.ui.view.OrderCallback view;

    public OrderPresenter(Context context, com.zc.molihealth.ui.view.OrderCallback view ) {
        model = new com.zc.molihealth.ui.request.OrderPayRequest(context,this);
        this.view = view;
    }

    @Override
    public void loadProfile() {
        // Only loadProfile shows the spinner, and only onSuccess or onError hides it.
        view.showProcess(true);
        model.loadProfile();
    }

    @Override
    public void onOrder(MoliOrderInfoBean result) {
        // Passed on without touching the progress indicator.
        view.onOrderCreated(result);
    }

    @Override
    public void onPay( AlipayPayResult result) {
        view.onPayInfo(result);
    }

    @Override
    public void onMap( Map<String,String> value) {
        // A null map is dropped, so the view's onPayResult never receives null from here.
        if(value!=null)
        view.onPayResult(value);
    }

    @Override
    public void createOrder(MoliProductBean result) {
        model.createOrder(result);
    }

    @Override
    public void onText(String text) { }

    @Override
    public void submitVerificationCode(String orderId,String code) {
        // Both strings go to the model unchanged; no blank or null check happens here.
        model.submitVerificationCode( orderId,  code);
    }

    @Override
    public void sendSmsCode() {
        // Sends an SMS code through the model.
        model.sendSmsCode();
    }

    @Override
    public void startWechatPrepay(MoliProductBean result) {
        // startWechatPrepay goes to WeChat prepay; payWithAlipay below goes to Alipay.
        model.startWechatPrepay( result);
    }


    @Override
    public void payWithAlipay( MoliProductBean requestBody) {
        model.payWithAlipay( requestBody);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        // The error text fills both message arguments of showErrorInfo.
        view.showErrorInfo(code, error, error);
    }



}
