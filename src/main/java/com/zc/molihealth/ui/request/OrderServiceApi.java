/*
 * Declares request methods for order details, work orders, shop lists and service clicks.
 */
package com.zc.molihealth.ui.request;

/**
 * 订单与服务的请求 (OrderServiceRequest)
 */
public interface OrderServiceApi {
	void getOrderDetail();
	void loadWorkOrder(String orderNo);
	void loadShopList(int productType);
	void recordServiceClick(int serviceId);
}
