/*
 * Reports a device id to StartupStatisticsRequest and shows the spinner until the request answers
 * through onSuccess or onError. Those methods hide the spinner and forward the outcome to the
 * view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.request.StartupStatisticsApi;
import com.zc.molihealth.ui.request.StartupStatisticsRequest;
import com.zc.molihealth.ui.view.BaseCallback;

public class StartupStatisticsPresenter implements StartupStatisticsView {

    private BaseCallback view;
    /**
     * The field is declared as the StartupStatisticsApi interface, so only the constructor names
     * the concrete request class.
     */
    private StartupStatisticsApi model;

    public StartupStatisticsPresenter(Context context, BaseCallback view) {
        // The request gets this presenter as its listener.
        model = new StartupStatisticsRequest(context, this);
        this.view = view;
    }

    @Override
    public void reportStartup(String deviceId) {
        view.showProcess(true);
        model.reportStartup(deviceId);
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
