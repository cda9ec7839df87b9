package com.zc.molihealth.ui.presenter;

/**
 * In ValuePresenter, onError starts finishPlan, and onCodeError is what displays an error.
 */
public interface ValueCallback {

    public void onText(String text);

    public void onValue(int code, Object object);

    public void onCodeError(int code, String message);

    public void onError(int code, String message);

    public void onSuccess(Object bean);

}
