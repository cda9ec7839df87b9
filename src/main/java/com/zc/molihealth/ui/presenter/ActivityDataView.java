package com.zc.molihealth.ui.presenter;

/**
 * Paged and unpaged requests share the same success and error replies.
 */
public interface ActivityDataView {

    void requestData(int params1, String params2);

    void requestDataWithPages(int params1, String params2, int params3);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
