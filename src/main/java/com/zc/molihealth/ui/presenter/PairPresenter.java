package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class PairPresenter implements PairCallback {

    private com.zc.molihealth.ui.request.AppStartupRequest model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public PairPresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view) {
        model = new com.zc.molihealth.ui.request.AppStartupRequest(context,this);
        this.view = view;
    }

    @Override
    public void onPair( String realName,  String aliUid) {
        view.showProcess(true);
        model.reportStatistics(realName,aliUid);
    }

    @Override
    public void onStart() {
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
        view.showErrorInfo( code, error, error);
    }
}
