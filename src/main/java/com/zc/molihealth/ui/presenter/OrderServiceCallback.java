package com.zc.molihealth.ui.presenter;

/**
 * In OrderServicePresenter, the first four start model calls and the last three report results.
 */
public interface OrderServiceCallback {

    public void getOrderDetail();

    public void loadShopList(int productType );

    public void loadWorkOrder(String orderNo);

    public void recordServiceClick( int serviceId);

    public void onTextResult(String text);

    public void onSuccess(Object bean);

    public void onError(int code, String error);
}
