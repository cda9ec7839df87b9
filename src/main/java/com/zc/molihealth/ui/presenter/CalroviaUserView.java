package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

/**
 * Two request kinds, user with type and Calrovia data, share one reply pair.
 */
public interface CalroviaUserView {

    void fetchData(BaseUser baseUser, int type);

    void fetchSleepTotal(DataCalroviaHttp calroviaHttp, int type);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
