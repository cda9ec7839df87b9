/*
 * Sends a DataHttp upload through HealthReportModel, which reports back to this presenter. The
 * presenter then turns the progress indicator off and passes the bean or error to the BaseCallback
 * view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

public class DataPresenter implements DataHttpSyncView {

    private com.zc.molihealth.ui.request.HealthReportModel model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public DataPresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view) {
        model = new com.zc.molihealth.ui.request.HealthReportModel(context,this);
        this.view = view;
    }

    @Override
    public void sendDataHttp(DataHttp http, int type ) {
        view.showProcess(true);
        // The type is handed unchanged to uploadData; the indicator shown just before stays on
        // until onSuccess or onError.
        model.uploadData(http,type);
    }

    @Override
    public void sendCalroviaData(DataCalroviaHttp http, int index) {

    }


    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        view.showErrorInfo( code, error, error);
    }

}
