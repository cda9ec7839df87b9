/*
 * Declares the single call that requests a custom plan from basic user info.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * 定制计划的请求 (CustomPlanRequest)
 */
public interface CustomPlanApi {
	void loadCustomPlan(UserBasicInfo info, int type, int drug);
}
