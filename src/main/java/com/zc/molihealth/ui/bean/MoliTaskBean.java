/*
 * Adds a task name and an int gold amount to what HttpRequestMessage carries; gold reads 0 until
 * set.
 */
package com.zc.molihealth.ui.bean;

/**
 * 完成的任务及所得金币
 */
public class MoliTaskBean extends HttpRequestMessage {

	private String task_name;
	private int gold;

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
}
