package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.ui.request.HealthDataFetcher;
import com.zc.molihealth.ui.view.BaseCallback;

/**
 * Routes user fetches and sleep-total fetches to HealthDataFetcher. Both kinds share onSuccess and
 * onError.
 */
public class CalroviaUserPresenter implements CalroviaUserView {

    private BaseCallback view;
    private HealthDataFetcher model;

    public CalroviaUserPresenter(Context context, BaseCallback view) {
        model = new HealthDataFetcher(context, this);
        this.view = view;
    }

    @Override
    public void saveUserWithType(BaseUser params1, int params2) {
        view.showProcess(true);
        model.fetchData(params1, params2);
    }

    @Override
    public void sendCalroviaData(DataCalroviaHttp params1, int params2) {
        // No spinner is shown here, although the replies still call showProcess(false).
        model.fetchSleepTotal(params1, params2);
    }

    @Override
    public void onSuccess(Object object) {
        view.showProcess(false);
        view.onSuccess(object);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        view.showErrorInfo(errorCode, message, message);
    }
}
