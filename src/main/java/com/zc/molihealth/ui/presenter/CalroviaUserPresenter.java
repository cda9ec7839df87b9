/*
 * Starts user data fetches and sleep total fetches on HealthDataFetcher. The fetcher reports both
 * kinds through the same onSuccess and onError pair, which hide the spinner and forward the
 * outcome to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.ui.request.HealthDataFetcher;
import com.zc.molihealth.ui.view.BaseCallback;

public class CalroviaUserPresenter implements CalroviaUserView {

    private BaseCallback view;
    private HealthDataFetcher model;

    public CalroviaUserPresenter(Context context, BaseCallback view) {
        // The fetcher gets this presenter as its listener, and both fetch kinds share the one
        // instance.
        model = new HealthDataFetcher(context, this);
        this.view = view;
    }

    @Override
    public void fetchData(BaseUser baseUser, int type) {
        view.showProcess(true);
        model.fetchData(baseUser, type);
    }

    @Override
    public void fetchSleepTotal(DataCalroviaHttp calroviaHttp, int type) {
        // Unlike fetchData, this call does not show the spinner, yet the shared reply methods
        // still hide it.
        model.fetchSleepTotal(calroviaHttp, type);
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
