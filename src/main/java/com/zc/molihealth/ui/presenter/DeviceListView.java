package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.BaseUser;

/**
 * loadDeviceList starts the request, and the other two methods report back.
 */
public interface DeviceListView {

    void onError(int errorCode, String message);

    void loadDeviceList(BaseUser baseUser);

    void onSuccess(Object object);
}
