/*
 * Contract between StepDataPresenter and StepDataRequest: two calls start work, and three carry
 * results, errors and progress counts back.
 */
package com.zc.molihealth.ui.presenter;

public interface StepDataCallback {
    void startLoading();

    void uploadSport(int step, String deviceId, int type, String measureTime);

    void onDataLoaded(Object object, int uploadState);

    void onError(int errorCode, String message);

    void onProgress(int count);
}
