package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.httpbean.UserHttp;

/**
 * In UserPresenter, postUserRequest starts a request and the other three report its outcome.
 */
public interface UserCallback {

    public void onSuccess( Object bean);

    public void postUserRequest( UserHttp http, int type);

    public void onData( Object bean, int size);

    public void onError(int code, String error);

}
