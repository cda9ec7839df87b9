package com.zc.molihealth.ui.view;

import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;

import java.util.Map;

/**
 * 订单接口回调
 */
public interface OrderCallback {

    /**
     * 订单创建完成
     * @param moliOrderInfoBean
     */
    void onOrderCreated(MoliOrderInfoBean moliOrderInfoBean);

    /**
     * 支付结果
     * @param message
     */
    void onPayResult(Map<String, String> message);

    /**
     * 订单创建失败
     * @param message
     */
    void onOrderFailed(String message);

    /**
     * 支付信息
     * @param payResult
     */
    void onPayInfo(AlipayPayResult payResult);


    /**
     * 通用数据返回
     * @param object
     */
    void onSuccess(Object object);


    /**
     * 接口请求异常
     *
     * @param code  异常码
     * @param title 异常标题
     * @param error 异常描述
     */
    void showErrorInfo(int code, String title, String error);


    /**
     * 显示加载提示框
     *
     * @param isShow 是否显示
     */
    void showProcess(boolean isShow);

}
