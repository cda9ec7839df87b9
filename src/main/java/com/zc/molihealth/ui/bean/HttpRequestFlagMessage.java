/*
 * Adds a MoliTaskBean to the common response fields.
 */
package com.zc.molihealth.ui.bean;

/**
 * 带任务的应答
 */
public class HttpRequestFlagMessage extends HttpRequestMessage {

	private MoliTaskBean task;

	public MoliTaskBean getTask() {
		return task;
	}

	public void setTask(MoliTaskBean task) {
		this.task = task;
	}
}
