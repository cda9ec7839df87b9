package com.zc.molihealth.ui.presenter;

/**
 * In IntPresenter, onStart, onCode and onText start requests. onSuccess and onError end them.
 */
public interface IntCallback {

    public void onStart();

    public void onCode(int type);

    public void onText(String articleId);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
