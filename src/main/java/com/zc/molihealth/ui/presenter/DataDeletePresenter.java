/*
 * Sends a delete request built from a DataHttp and a type to DataDeleteRequest and shows the
 * spinner while it runs. The reply comes back through onSuccess or onError, which hide the spinner
 * and forward the outcome to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.request.DataDeleteRequest;
import com.zc.molihealth.ui.view.BaseCallback;

public class DataDeletePresenter implements DataDeleteView {

    private BaseCallback view;
    private DataDeleteRequest model;

    public DataDeletePresenter(Context context, BaseCallback view) {
        // The request gets this presenter as its listener, so its replies come back here.
        model = new DataDeleteRequest(context, this);
        this.view = view;
    }

    @Override
    public void deleteData(DataHttp dataHttp, int type) {
        view.showProcess(true);
        model.deleteData(dataHttp, type);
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
