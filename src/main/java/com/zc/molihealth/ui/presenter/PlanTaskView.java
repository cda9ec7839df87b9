package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;

import java.util.List;

/**
 * Combines requests coming from the view and replies coming from the model in one interface.
 */
public interface PlanTaskView {

    void startPlan();

    void showPlanTasks(List<MoliPlanBean> plans, MoliTaskBean task);

    void onPlanLoaded(Object object);

    void setLoading(boolean isCacheExists);

    void selectDay(int productType);

    void onError(int errorCode, String message);

    void stopPlan();

    void onTaskLoaded(Object object);

    void loadTask(int serviceId);

    void refreshPlan();

    void onRefreshed(Object object);
}
