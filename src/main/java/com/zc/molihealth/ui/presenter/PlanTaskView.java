/*
 * Contract between PlanTaskPresenter and its model. The load and click methods go out to the
 * model, while showPlanTasks, onPlanLoaded, onTaskLoaded, onRefreshed and onError carry replies
 * back.
 */
package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;

import java.util.List;

public interface PlanTaskView {

    void loadPlan();

    void showPlanTasks(List<MoliPlanBean> plans, MoliTaskBean task);

    void onPlanLoaded(Object object);

    void loadHome(boolean isCacheExists);

    void loadProducts(int productType);

    void onError(int errorCode, String message);

    void loadDoctorConsult();

    void onTaskLoaded(Object object);

    void clickService(int serviceId);

    void loadCounselingConsult();

    void onRefreshed(Object object);
}
