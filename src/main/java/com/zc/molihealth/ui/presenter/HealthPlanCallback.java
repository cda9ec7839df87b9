package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * In HealthPlanPresenter, loadPlanList, loadPlanDetail, loadCustomPlan, executePlan and cancelPlan
 * start requests. The remaining methods deliver their results.
 */
public interface HealthPlanCallback {

    public void loadPlanList();

    public void loadPlanDetail(String planId );

    public void loadCustomPlan( UserBasicInfo info, int bpIndex, int diabetesType);

    public void onSuccess( Object bean);

    public void executePlan( String planId);

    public void cancelPlan( String planId);

    public void onStepThree( String value);

    public void onStepFour( String value);

    public void onError(int code, String error);

}
