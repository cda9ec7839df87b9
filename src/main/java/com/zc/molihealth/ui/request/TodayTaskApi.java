/*
 * Declares loading a plan's today tasks and finishing a plan.
 */
package com.zc.molihealth.ui.request;

/**
 * 计划任务的请求 (PlanTaskModel)
 */
public interface TodayTaskApi {
	void loadTodayTasks(String plan_id);
	void finishPlan(int index, String go_plan_id);
}
