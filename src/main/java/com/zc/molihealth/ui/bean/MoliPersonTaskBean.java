/*
 * Adds a total gold count and a list of tasks to what HttpRequestMessage carries; each task has a
 * name, a gold amount and a progress value.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliPersonTaskBean extends HttpRequestMessage {

	private int goldCount;
	private List<TaskBean> task;

	public int getGoldCount() {
		return goldCount;
	}

	public void setGoldCount(int goldCount) {
		this.goldCount = goldCount;
	}

	public List<TaskBean> getTask() {
		return task;
	}

	public void setTask(List<TaskBean> task) {
		this.task = task;
	}

	public static class TaskBean implements Serializable {

		private String task_name;
		/**
		 * Per-task gold is a String while goldCount above is an int, so adding task amounts to the
		 * total needs a parse.
		 */
		private String gold;
		private String progress;

		public String getTask_name() {
			return task_name;
		}

		public void setTask_name(String task_name) {
			this.task_name = task_name;
		}

		public String getGold() {
			return gold;
		}

		public void setGold(String gold) {
			this.gold = gold;
		}

		public String getProgress() {
			return progress;
		}

		public void setProgress(String progress) {
			this.progress = progress;
		}
	}
}
