/*
 * Forwards loadCustomPlan to a CustomPlanRequest, held as a CustomPlanApi, and shows the spinner
 * first. The request replies through onSuccess or onError here, and both hide the spinner before
 * telling the DataCallback view, which receives data through onDataLoaded.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.UserBasicInfo;

public class CustomPlanPresenter implements CustomPlanCallback {

    private com.zc.molihealth.ui.request.CustomPlanApi model;

    private com.zc.molihealth.ui.view.DataCallback view;

    public CustomPlanPresenter(Context context, com.zc.molihealth.ui.view.DataCallback view) {
        model = new com.zc.molihealth.ui.request.CustomPlanRequest(context,this);
        this.view = view;
    }

    @Override
    public void loadCustomPlan( UserBasicInfo info, int bpIndex, int diabetesType ) {
        view.showProcess(true);
        model.loadCustomPlan(info,bpIndex,diabetesType);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        // Success is always reported to the view under code 0.
        view.onDataLoaded(0, bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        // The same error text fills both message arguments.
        view.showErrorInfo(code, error, error);
    }


}
