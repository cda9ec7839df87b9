package com.zc.molihealth.ui.presenter;

/**
 * In TodayTaskPresenter, loadTodayTasks and finishPlan start requests, and onCodeError is what
 * displays an error.
 */
public interface TodayTaskCallback {

    public void loadTodayTasks(String planId);

    public void onValue(int code, Object object);

    public void onCodeError(int code, String message);

    public void finishPlan(int index, String planId);

    public void onSuccess(Object bean);

}
