/*
 * Sends a ShopHttp request through ShopOrderModel with the progress indicator on. When the model
 * calls back onSuccess or onError, it turns the indicator off and passes the bean or error to the
 * BaseCallback view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.httpbean.ShopHttp;

public class ShopPresenter implements ShopCallback {

    private com.zc.molihealth.ui.request.ShopOrderModel model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public ShopPresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view) {
        model = new com.zc.molihealth.ui.request.ShopOrderModel(context,this);
        this.view = view;
    }

    @Override
    public void postShopRequest(ShopHttp http, int type ) {
        view.showProcess(true);
        // type is forwarded unchanged; its meaning is decided by the model.
        model.postShopRequest( http,  type );
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        view.showErrorInfo(code, error,error);
    }
}
