/*
 * Declares a single call whose only argument is a BaseUser.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.BaseUser;

public interface DeviceListApi {
    public void loadDeviceList(BaseUser user);
}
