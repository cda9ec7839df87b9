/*
 * Sends an updated User to PersonalUpdateRequest and shows the spinner until the request answers
 * through onSuccess or onError. Those methods hide the spinner and pass the result or error to the
 * view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.request.PersonalUpdateRequest;
import com.zc.molihealth.ui.view.BaseCallback;

public class UserDataPresenter implements UserDataCallback {

    private BaseCallback view;
    private PersonalUpdateRequest model;

    public UserDataPresenter(Context context, BaseCallback view) {
        // The request gets this presenter as its listener, so its replies come back here.
        model = new PersonalUpdateRequest(context, this);
        this.view = view;
    }

    @Override
    public void updatePersonalData(User user) {
        view.showProcess(true);
        model.updatePersonalData(user);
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
