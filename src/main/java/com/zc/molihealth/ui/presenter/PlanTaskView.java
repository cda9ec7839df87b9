package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;

import java.util.List;

/**
 * Combines requests coming from the view and replies coming from the model in one interface.
 */
public interface PlanTaskView {

    void startPlan();

    void showPlanTasks(List<MoliPlanBean> params1, MoliTaskBean params2);

    void onPlanLoaded(Object object);

    void setLoading(boolean params1);

    void selectDay(int params1);

    void onError(int errorCode, String message);

    void stopPlan();

    void onTaskLoaded(Object object);

    void loadTask(int params1);

    void refreshPlan();

    void onRefreshed(Object object);
}
