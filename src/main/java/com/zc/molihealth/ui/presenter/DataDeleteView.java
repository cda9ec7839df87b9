/*
 * Contract for deleting data by type and receiving the success or error reply.
 */
package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.httpbean.DataHttp;

public interface DataDeleteView {

    void deleteData(DataHttp dataHttp, int type);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
