/*
 * Sits between a DataCallback view and a HealthPlanApi model. Each request method turns the view's
 * spinner on and passes its arguments unchanged to the model. The model answers through this
 * object's callback methods, which turn the spinner off and hand the result or error to the view.
 * Because the model is built with this presenter as its callback, replies come back here rather
 * than going straight to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.UserBasicInfo;

public class HealthPlanPresenter implements HealthPlanCallback {

    private com.zc.molihealth.ui.request.HealthPlanApi model;

    private com.zc.molihealth.ui.view.DataCallback view;

    public HealthPlanPresenter(Context context, com.zc.molihealth.ui.view.DataCallback view) {
        // view is assigned only after the model is built, so a callback made while
        // HealthPlanRequest is being constructed would find view null.
        model = new com.zc.molihealth.ui.request.HealthPlanRequest(context,this);
        this.view = view;
    }

    @Override
    public void loadPlanList() {
        view.showProcess(true);
        model.loadPlanList();
    }

    @Override
    public void loadPlanDetail(String planId) {
        view.showProcess(true);
        model.loadPlanDetail(planId);
    }

    /**
     * The third argument goes to loadCustomPlan in the same position.
     */
    @Override
    public void loadCustomPlan( UserBasicInfo info, int bpIndex, int diabetesType) {
        view.showProcess(true);
        model.loadCustomPlan(info,bpIndex,diabetesType);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        // The view tells results apart by code: 0 for onSuccess, 1 for onStepThree, 2 for
        // onStepFour.
        view.onDataLoaded(0, bean);
    }

    @Override
    public void executePlan(String  planId) {
        // executePlan and cancelPlan both show the spinner until a result call hides it.
        view.showProcess(true);
        model.executePlan(planId);
    }

    @Override
    public void cancelPlan(String  planId) {
        view.showProcess(true);
        model.cancelPlan(planId);
    }

    @Override
    public void onStepThree(String contentType) {
        view.showProcess(false);
        view.onDataLoaded(1, contentType);
    }

    @Override
    public void onStepFour(String bean) {
        view.showProcess(false);
        view.onDataLoaded(2, bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        // Errors go to showErrorInfo rather than onDataLoaded, and the error text fills both of
        // its text arguments.
        view.showErrorInfo(code, error, error);
    }


}
