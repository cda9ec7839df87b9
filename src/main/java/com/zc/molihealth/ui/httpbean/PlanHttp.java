/*
 * Carries plan_id and my_plan_id on top of BaseUser's fields through plain getters and setters.
 * Both stay null until set.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

/**
 * 计划请求
 */
public class PlanHttp extends BaseUser {

	private String plan_id;
	private String my_plan_id;

	public String getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public String getMy_plan_id() {
		return my_plan_id;
	}

	public void setMy_plan_id(String my_plan_id) {
		this.my_plan_id = my_plan_id;
	}
}
