/*
 * Declares the health-plan calls: list, detail, execute and cancel by plan id, plus a custom plan
 * built from user info.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * 健康计划的请求 (HealthPlanRequest)
 */
public interface HealthPlanApi {
	void loadPlanList();
	void loadPlanDetail(String plan_id);
	void executePlan(String plan_id);
	void cancelPlan(String plan_id);
	void loadCustomPlan(UserBasicInfo info, int type, int drug);
}
