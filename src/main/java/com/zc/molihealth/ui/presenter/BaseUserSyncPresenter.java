/*
 * Sends a BaseUser with a type to BaseUserSyncModel and shows the spinner while it runs. The model
 * answers through onSuccess or onError, which hide the spinner and pass the result or error on to
 * the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.request.BaseUserSyncModel;
import com.zc.molihealth.ui.view.BaseCallback;

public class BaseUserSyncPresenter implements BaseUserSyncView {

    private BaseCallback view;
    private BaseUserSyncModel model;

    public BaseUserSyncPresenter(Context context, BaseCallback view) {
        // The model gets this presenter as its listener, so its replies come back here.
        model = new BaseUserSyncModel(context, this);
        this.view = view;
    }

    @Override
    public void saveUserWithType(BaseUser user, int type) {
        view.showProcess(true);
        model.saveUserWithType(user, type);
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
