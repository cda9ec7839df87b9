/*
 * Connects a DataCallback view to a PlanTaskModel for a plan's daily tasks. loadTodayTasks and
 * finishPlan show the spinner and forward their arguments to the model. Replies come back through
 * onValue, onSuccess or onCodeError, and each of these hides the spinner before passing data or an
 * error to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class TodayTaskPresenter implements TodayTaskCallback {

    private com.zc.molihealth.ui.request.TodayTaskApi model;

    private com.zc.molihealth.ui.view.DataCallback view;

    public TodayTaskPresenter(Context context, com.zc.molihealth.ui.view.DataCallback view) {
        model = new com.zc.molihealth.ui.request.PlanTaskModel(context,this);
        this.view = view;
    }

    @Override
    public void loadTodayTasks(String planId) {
        view.showProcess(true);
        model.loadTodayTasks(planId);
    }

    @Override
    public void onValue(int code, Object object) {
        view.showProcess(false);
        // The model's code goes through unchanged as the view's result key.
        view.onDataLoaded(code, object);
    }

    @Override
    public void onCodeError(int code, String error) {
        view.showProcess(false);
        view.showErrorInfo( code, error, error);
    }

    @Override
    public void finishPlan(int index,String planId) {
        // Errors are displayed through onCodeError.
        view.showProcess(true);
        model.finishPlan( index, planId);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        // Fixed code -1, so the view cannot tell onValue(-1, x) from onSuccess(x).
        view.onDataLoaded(-1, bean);
    }


}
