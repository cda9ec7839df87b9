package com.zc.molihealth.ui.presenter;

/**
 * In AppStartupPresenter, initAddress and reportStatistics run the model calls of the same name.
 */
public interface AppStartupCallback {

    public void initAddress();
    public void reportStatistics(String deviceId,String channel);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
