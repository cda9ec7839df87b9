package com.zc.molihealth.ui.presenter;

/**
 * In BasicPresenter, the first four start model calls and the last three report results.
 */
public interface BasicCallback {

    public void onStart();

    public void onCode(int code );

    public void onText(String setting);

    public void onCodeResult( int type);

    public void onTextResult(String text);

    public void onSuccess(Object bean);

    public void onError(int code, String error);
}
