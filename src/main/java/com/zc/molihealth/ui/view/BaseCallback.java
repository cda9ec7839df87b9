package com.zc.molihealth.ui.view;

/**
 * Shared result, error and loading callbacks. IndexedCallback adds an index-keyed result on top of
 * these.
 */
public interface BaseCallback {


    /**
     * 通用数据返回
     *
     * @param object 数据：泛型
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
