package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliProductBean;

import java.util.Map;

/**
 * In OrderPresenter, onStart, onProduct, onPair, onCancel, onProductSaved and onProductRemoved
 * call the model. onOrder, onPay and onMap forward to the view. onText does nothing.
 */
public interface OrderCallback {

    public void onStart();

    public void onOrder(MoliOrderInfoBean result);

    public void onPay( AlipayPayResult result);

    public void onMap( Map<String,String> value);

    public void onProduct(MoliProductBean result);

    public void onText(String text);

    public void onPair(String orderId,String code);

    public void onCancel();

    public void onProductSaved( MoliProductBean requestBody);

    public void onProductRemoved( MoliProductBean requestBody);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
