/*
 * Connects a push-settings screen to PushSettingsRequest. Each of the three request methods shows
 * the progress indicator and calls the model. The model's onSuccess or onError reply hides the
 * indicator and passes the bean or error to the BaseCallback view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class PushSettingsPresenter implements PushSettingsCallback {

    private com.zc.molihealth.ui.request.PushSettingsApi model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public PushSettingsPresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view, int type) {
        // The type given here is fixed for the model's lifetime. The flag goes separately to
        // savePushFlag.
        model = new com.zc.molihealth.ui.request.PushSettingsRequest(context,this,type);
        this.view = view;
    }

    @Override
    public void loadPushSettings() {
        view.showProcess(true);
        model.loadPushSettings();
    }

    @Override
    public void savePushFlag(int flag) {
        view.showProcess(true);
        model.savePushFlag(flag);
    }

    @Override
    public void loadCircleNews(String mobile) {
        view.showProcess(true);
        // The mobile string is forwarded without any format or null check.
        model.loadCircleNews(mobile);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        // The error text is used for both message arguments.
        view.showErrorInfo(code, error, error);
    }

}
