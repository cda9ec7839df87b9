package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.User;

/**
 * updatePersonalData carries a typed User, while onSuccess takes its result as a plain Object.
 */
public interface UserDataCallback {

    public void onSuccess( Object user);

    public void updatePersonalData( User user);

    public void onError(int code, String error);

}
