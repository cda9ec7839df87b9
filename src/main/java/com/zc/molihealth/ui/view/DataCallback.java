package com.zc.molihealth.ui.view;

/**
 * 数据回调通用
 */

public interface DataCallback {
    /**
     * 通用数据返回
     *
     * @param resultJsonObject
     * @param taskID
     */
    void onDataLoaded(int taskID, Object resultJsonObject);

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
