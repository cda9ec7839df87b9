package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.httpbean.UserHttp;

/**
 * In UserPresenter, onUser starts a request and the other three report its outcome.
 */
public interface UserCallback {

    public void onSuccess( Object bean);

    public void postUserRequest( UserHttp value, int size);

    public void onData( Object bean, int size);

    public void onError(int code, String error);

}
