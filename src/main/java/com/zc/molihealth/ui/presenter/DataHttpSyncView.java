package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

/**
 * Two upload kinds, DataHttp and DataCalroviaHttp, share one reply pair.
 */
public interface DataHttpSyncView {

    void sendDataHttp(DataHttp dataHttp, int type);

    void sendCalroviaData(DataCalroviaHttp calroviaHttp, int type);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
