package com.zc.molihealth.ui.presenter;

/**
 * In PairPresenter, onStart runs initAddress and onPair runs reportStatistics.
 */
public interface PairCallback {

    public void onStart();
    public void onPair(String type,String text);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
