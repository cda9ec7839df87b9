/*
 * Builds the request map for one month's sleep list from a SleepHistoryLoadTask, using the same
 * keys as the per-page request.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * 睡眠历史数据请求参数
 */
@SuppressWarnings("serial")
class SleepHistoryLoadParams extends HashMap<String, Object> {
	/* 执行任务的外部类 */
	final SleepHistoryLoadTask task;

	SleepHistoryLoadParams(SleepHistoryLoadTask bloodPressuresHistoryLoadTask) {
		task = bloodPressuresHistoryLoadTask;
		put("action", "sleeplist");
		put("userid", "");
		put("month", task.month);
	}
}
