/*
 * Sits between a BaseCallback view and an AppStartupRequest built with this presenter as its
 * callback. initAddress and reportStatistics show the spinner and forward their arguments to the
 * model. The model answers through onSuccess or onError, and each of these hides the spinner
 * before passing the result on to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class AppStartupPresenter implements AppStartupCallback {

    private com.zc.molihealth.ui.request.AppStartupRequest model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public AppStartupPresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view) {
        model = new com.zc.molihealth.ui.request.AppStartupRequest(context,this);
        this.view = view;
    }

    @Override
    public void reportStatistics( String deviceId,  String channel) {
        view.showProcess(true);
        model.reportStatistics(deviceId,channel);
    }

    @Override
    public void initAddress() {
        // Runs initAddress. The spinner stays up until onSuccess or onError.
        view.showProcess(true);
        model.initAddress();
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        // The same error text fills both message arguments of showErrorInfo.
        view.showErrorInfo( code, error, error);
    }
}
