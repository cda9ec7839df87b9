package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

/**
 * Two request kinds, user with type and Calrovia data, share one reply pair.
 */
public interface CalroviaUserView {

    void saveUserWithType(BaseUser params1, int params2);

    void sendCalroviaData(DataCalroviaHttp params1, int params2);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
