/*
 * Connects a service-order screen to OrderServiceRequest. The three loading calls show the
 * progress indicator before asking the model, while the click record goes out without it. The
 * model's replies come back here to hide the indicator and reach the BaseCallback view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class OrderServicePresenter implements OrderServiceCallback {

    private com.zc.molihealth.ui.request.OrderServiceApi model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public OrderServicePresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view,String contentType) {
        // contentType is handed to the request object, so it stays fixed for this presenter's
        // lifetime.
        model = new com.zc.molihealth.ui.request.OrderServiceRequest(context,contentType,this);
        this.view = view;
    }

    @Override
    public void getOrderDetail() {
        view.showProcess(true);
        model.getOrderDetail();
    }

    @Override
    public void loadShopList(int productType) {
        view.showProcess(true);
        model.loadShopList(productType);
    }

    @Override
    public void loadWorkOrder(String orderNo) {
        view.showProcess(true);
        model.loadWorkOrder(orderNo);
    }

    @Override
    public void recordServiceClick( int serviceId) {
        // Sends without showing the indicator, yet a reply through onSuccess or onError still
        // hides it.
        model.recordServiceClick(serviceId);
    }

    @Override
    public void onTextResult(String text) {
        view.showProcess(false);
        // Plain text results reach the view through the same onSuccess used for objects.
        view.onSuccess(text);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        view.showErrorInfo(code, error, error);
    }
}
