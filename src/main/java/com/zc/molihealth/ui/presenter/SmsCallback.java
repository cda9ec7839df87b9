package com.zc.molihealth.ui.presenter;

/**
 * In SmsPresenter, the first four methods start model requests. The last two report results.
 */
public interface SmsCallback {

    public void onStart();

    public void onCode(int code);

    public void onResend();

    public void onSms( String name, String idCard,String mobile1, String mobile2);

    public void onSuccess( Object bean);

    public void onError(int code, String error);

}
