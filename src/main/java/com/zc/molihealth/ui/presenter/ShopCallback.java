package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.httpbean.ShopHttp;

/**
 * In ShopPresenter, postShopRequest sends the request, and onSuccess or onError hides the spinner.
 */
public interface ShopCallback {

    public void onSuccess( Object bean);

    public void postShopRequest( ShopHttp http, int type);

    public void onError(int code, String error);

}
