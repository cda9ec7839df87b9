package com.zc.molihealth.ui.presenter;

/**
 * In PushSettingsPresenter, loadPushSettings, savePushFlag and loadCircleNews start requests. onSuccess
 * and onError end them.
 */
public interface PushSettingsCallback {

    public void loadPushSettings();

    public void savePushFlag(int flag);

    public void loadCircleNews(String mobile);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
