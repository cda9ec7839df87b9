package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * In CustomPlanPresenter, loadCustomPlan starts the model's loadCustomPlan, and onSuccess or
 * onError ends it.
 */
public interface CustomPlanCallback {

    public void onSuccess( Object bean);

    public void loadCustomPlan( UserBasicInfo info, int bpIndex, int diabetesType);

    public void onError(int code, String error);

}
