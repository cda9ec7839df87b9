/*
 * Describes one plan with an id, title, info, image, detail, a task state string, an int partake
 * value and a list of head picture strings; it is Serializable but does not extend
 * HttpRequestMessage.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 健康计划
 */
public class MoliPlanBean implements Serializable {

	private int plan_id;
	private String plan_title;
	private String plan_info;
	private String plan_image;
	private String plan_detail;
	/**
	 * Held as a String, not a number, and not checked against any set of values.
	 */
	private String task_state;
	private int partake;
	/**
	 * Declared as the List interface, so serializing the bean succeeds only if the list object set
	 * here is itself serializable.
	 */
	private List<String> headPic;

	public int getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}

	public String getPlan_title() {
		return plan_title;
	}

	public void setPlan_title(String plan_title) {
		this.plan_title = plan_title;
	}

	public String getPlan_info() {
		return plan_info;
	}

	public void setPlan_info(String plan_info) {
		this.plan_info = plan_info;
	}

	public String getPlan_image() {
		return plan_image;
	}

	public void setPlan_image(String plan_image) {
		this.plan_image = plan_image;
	}

	public String getPlan_detail() {
		return plan_detail;
	}

	public void setPlan_detail(String plan_detail) {
		this.plan_detail = plan_detail;
	}

	public String getTask_state() {
		return task_state;
	}

	public void setTask_state(String task_state) {
		this.task_state = task_state;
	}

	public int getPartake() {
		return partake;
	}

	public void setPartake(int partake) {
		this.partake = partake;
	}

	public List<String> getHeadPic() {
		return headPic;
	}

	public void setHeadPic(List<String> headPic) {
		this.headPic = headPic;
	}
}
