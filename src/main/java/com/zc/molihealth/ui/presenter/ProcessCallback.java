package com.zc.molihealth.ui.presenter;

/**
 * Requests start loading or an upload. Replies deliver data, errors and progress counts.
 */
public interface ProcessCallback {
    void startLoading();

    void loadWithParams(int params1, String params2, int params3, String path);

    void onDataLoaded(Object object, int uploadState);

    void onError(int errorCode, String message);

    void onProgress(int count);
}
