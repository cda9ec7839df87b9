/*
 * Contract for paged and unpaged data requests and their success and error replies.
 */
package com.zc.molihealth.ui.presenter;

public interface ActivityDataView {

    void requestData(int type, String value);

    void requestDataWithPages(int type, String value, int page);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
