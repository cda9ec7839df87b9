/*
 * Sits between a BaseCallback view and a DeviceListRequest built with this presenter as its
 * callback. loadDeviceList reaches the model, and the model's answer comes back through onSuccess
 * or onError. Both hide the spinner, then pass the object, or the code with the message given
 * twice, to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.request.DeviceListRequest;
import com.zc.molihealth.ui.view.BaseCallback;

/**
 * Hands a BaseUser to DeviceListRequest.loadDeviceList.
 */
public class DeviceListPresenter implements DeviceListView {

    private BaseCallback view;
    private DeviceListRequest model;

    public DeviceListPresenter(Context context, BaseCallback view) {
        model = new DeviceListRequest(context, this);
        this.view = view;
    }

    @Override
    public void loadDeviceList(BaseUser baseUser) {
        // The spinner shown here is hidden by either onSuccess or onError.
        view.showProcess(true);
        model.loadDeviceList(baseUser);
    }

    @Override
    public void onSuccess(Object object) {
        view.showProcess(false);
        view.onSuccess(object);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        view.showErrorInfo(errorCode, message, message);
    }
}
