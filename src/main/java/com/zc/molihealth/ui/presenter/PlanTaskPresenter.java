/*
 * Forwards plan, home, product, consultation and service requests to PlanTaskRequest. Replies come
 * back through showPlanTasks, onPlanLoaded, onTaskLoaded, onRefreshed and onError. Each kind of
 * reply is routed to its own PlanCallback method.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.request.PlanTaskRequest;
import com.zc.molihealth.ui.view.PlanCallback;

import java.util.List;

/**
 * Relays plan actions to PlanTaskRequest. Only loadHome shows the spinner, and only onError and
 * onRefreshed hide it.
 */
public class PlanTaskPresenter implements PlanTaskView {

    private PlanCallback view;
    private PlanTaskRequest model;

    public PlanTaskPresenter(Context context, PlanCallback view) {
        model = new PlanTaskRequest(context, this);
        this.view = view;
    }

    @Override
    public void loadPlan() {
        model.loadPlan();
    }

    @Override
    public void showPlanTasks(List<MoliPlanBean> plans, MoliTaskBean task) {
        // The plans list and the task are passed on unchanged to onPlansLoaded.
        view.onPlansLoaded(plans, task);
    }

    @Override
    public void onPlanLoaded(Object object) {
        // A plan loaded reply is delivered to the view's onPlanSaved.
        view.onPlanSaved(object);
    }

    @Override
    public void loadHome(boolean isCacheExists) {
        // The spinner is shown whatever isCacheExists is. The flag is only passed to the model.
        view.showProcess(true);
        model.loadHome(isCacheExists);
    }

    @Override
    public void loadProducts(int productType) {
        model.loadProducts(productType);
    }

    @Override
    public void onError(int errorCode, String message) {
        // This hides the spinner even after requests that never showed it, such as loadPlan.
        view.showProcess(false);
        view.showErrorInfo(errorCode, message, message);
    }

    @Override
    public void loadDoctorConsult() {
        model.loadDoctorConsult();
    }

    @Override
    public void onTaskLoaded(Object object) {
        // Task loaded replies go to the view's onPlanDeleted.
        view.onPlanDeleted(object);
    }

    @Override
    public void clickService(int serviceId) {
        model.clickService(serviceId);
    }

    @Override
    public void loadCounselingConsult() {
        model.loadCounselingConsult();
    }

    @Override
    public void onRefreshed(Object object) {
        // This hides the spinner and hands the result to the view's generic onSuccess.
        view.showProcess(false);
        view.onSuccess(object);
    }
}
