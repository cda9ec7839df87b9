/*
 * Builds the request map for one day's sleep list, taking the day from the uploadtime field of the
 * record held by the task's fragment.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * 睡眠数据请求参数
 */
@SuppressWarnings("serial")
class SleepDataParams extends HashMap<String, Object> {
	/* 执行任务的外部类 */
	final SleepDataTask task;
	
	SleepDataParams(SleepDataTask sleepDataTask) {
		task = sleepDataTask;
		put("action", "daysleeplist");
		put("userid", "");
		put("day", task.fragment.sleepData.optString("uploadtime"));
	}
}
