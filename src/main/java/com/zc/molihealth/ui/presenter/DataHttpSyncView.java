package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

/**
 * Two upload kinds, DataHttp and DataCalroviaHttp, share one reply pair.
 */
public interface DataHttpSyncView {

    void sendDataHttp(DataHttp params1, int params2);

    void sendCalroviaData(DataCalroviaHttp params1, int params2);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
