package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.ShopHttp;

/**
 * View that receives shop data together with an order value.
 */
public interface ShopView {

	void showShop(ShopHttp shop, int order);
}
