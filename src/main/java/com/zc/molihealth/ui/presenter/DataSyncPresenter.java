/*
 * Each upload shows the spinner, starts on HealthDataRequest and ends when the request answers
 * through onSuccess or onError. Those methods hide the spinner and forward the result or error to
 * the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.ui.request.HealthDataRequest;
import com.zc.molihealth.ui.view.BaseCallback;

/**
 * Uploads either DataHttp or DataCalroviaHttp through HealthDataRequest. Both kinds report
 * through the same reply pair.
 */
public class DataSyncPresenter implements DataHttpSyncView {

    private BaseCallback view;
    private HealthDataRequest model;

    public DataSyncPresenter(Context context, BaseCallback view) {
        // HealthDataRequest gets this presenter as its listener, and it is built once and reused
        // for every upload of either kind.
        model = new HealthDataRequest(context, this);
        this.view = view;
    }

    @Override
    public void sendDataHttp(DataHttp dataHttp, int type) {
        view.showProcess(true);
        model.uploadData(dataHttp, type);
    }

    @Override
    public void sendCalroviaData(DataCalroviaHttp calroviaHttp, int type) {
        view.showProcess(true);
        model.uploadCalroviaData(calroviaHttp, type);
    }

    @Override
    public void onSuccess(Object object) {
        view.showProcess(false);
        view.onSuccess(object);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        // The message fills both text arguments of showErrorInfo.
        view.showErrorInfo(errorCode, message, message);
    }
}
