package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.request.PlanTaskRequest;
import com.zc.molihealth.ui.view.PlanCallback;

import java.util.List;

/**
 * Relays plan actions to PlanTaskRequest. Only setLoading shows the spinner, and only onError and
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
    public void startPlan() {
        model.loadPlan();
    }

    @Override
    public void showPlanTasks(List<MoliPlanBean> params1, MoliTaskBean params2) {
        view.onPlansLoaded(params1, params2);
    }

    @Override
    public void onPlanLoaded(Object object) {
        // onPlanLoaded maps to onPlanSaved and onTaskLoaded maps to onPlanDeleted. Keep this
        // pairing when changing either side.
        view.onPlanSaved(object);
    }

    @Override
    public void setLoading(boolean params1) {
        // The spinner is shown whatever params1 is. The flag is only passed to the model.
        view.showProcess(true);
        model.loadHome(params1);
    }

    @Override
    public void selectDay(int params1) {
        model.loadProducts(params1);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        view.showErrorInfo(errorCode, message, message);
    }

    @Override
    public void stopPlan() {
        model.loadDoctorConsult();
    }

    @Override
    public void onTaskLoaded(Object object) {
        view.onPlanDeleted(object);
    }

    @Override
    public void loadTask(int params1) {
        model.clickService(params1);
    }

    @Override
    public void refreshPlan() {
        model.loadCounselingConsult();
    }

    @Override
    public void onRefreshed(Object object) {
        view.showProcess(false);
        view.onSuccess(object);
    }
}
