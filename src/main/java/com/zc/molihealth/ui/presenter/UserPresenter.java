/*
 * Sends UserHttp requests through UserAccountRequest with the progress indicator on. It routes the
 * model's three kinds of reply (a bean, a bean with a number, or an error) to the IndexedCallback
 * view after turning the indicator off.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.httpbean.UserHttp;

public class UserPresenter implements UserCallback {

    private com.zc.molihealth.ui.request.UserAccountRequest model;

    private com.zc.molihealth.ui.view.IndexedCallback view;

    public UserPresenter(Context context, com.zc.molihealth.ui.view.IndexedCallback view) {
        model = new com.zc.molihealth.ui.request.UserAccountRequest(context,this);
        this.view = view;
    }

    @Override
    public void postUserRequest(UserHttp http, int type) {
        view.showProcess(true);
        model.postUserRequest(http,type);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    /**
     * The interface calls this int size and this class calls it type; either way it reaches
     * onItemResult as the second argument.
     */
    @Override
    public void onData(Object data, int type) {
        view.showProcess(false);
        view.onItemResult( data, type);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        view.showErrorInfo(code, error, error);
    }

}
