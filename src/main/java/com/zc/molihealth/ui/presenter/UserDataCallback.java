package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.User;

/**
 * onUser carries a typed User, while onSuccess takes its result as a plain Object.
 */
public interface UserDataCallback {

    public void onSuccess( Object user);

    public void updatePersonalData( User value);

    public void onError(int code, String error);

}
