package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * In UserSyncPresenter, onStart, onText, onInfo, onStepOne and onStepTwo start requests. The
 * remaining methods deliver their results.
 */
public interface UserSyncCallback {

    public void onStart();

    public void onText(String text );

    public void onInfo( UserBasicInfo info, int bpIndex, int diabetesType);

    public void onSuccess( Object bean);

    public void onStepOne( String value);

    public void onStepTwo( String value);

    public void onStepThree( String value);

    public void onStepFour( String value);

    public void onError(int code, String error);

}
