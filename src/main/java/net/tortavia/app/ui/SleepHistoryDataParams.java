/*
 * Builds the request map for one month's sleep list, reading the month from the
 * SleepHistoryDataTask it is given.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * 睡眠历史数据请求参数
 */
@SuppressWarnings("serial")
class SleepHistoryDataParams extends HashMap<String, Object> {
	/* 执行任务的外部类 */
	final SleepHistoryDataTask task;

	SleepHistoryDataParams(SleepHistoryDataTask sleepHistoryDataTask) {
		task = sleepHistoryDataTask;
		put("action", "sleeplist");
		put("userid", "");
		put("month", task.month);
	}
}
