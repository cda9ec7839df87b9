/*
 * Declares one shop request taking a ShopHttp body and an index.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.ShopHttp;

/**
 * 商城的请求 (ShopOrderModel)
 */
public interface ShopOrderApi {
	void postShopRequest(ShopHttp shopHttp, int index);
}
