/*
 * Builds the submit request map from the form values held by the task's record: effective hours,
 * date, quality label and the two times. The date and quality text are URL-encoded as UTF-8, while
 * the times are put in as formatted. The constructor passes on URLEncoder's
 * UnsupportedEncodingException.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.velsaro.app.util.ToastUtils;

/**
 * 睡眠提交数据参数
 */
@SuppressWarnings("serial")
class SleepSubmitParams extends HashMap<String, Object> {
	/* 外部类 */
	final SleepSubmitTask task;

	SleepSubmitParams(SleepSubmitTask submitSleepDataTask) throws UnsupportedEncodingException {
		task = submitSleepDataTask;
		put("action", "addsleepdata");
		put("userid", "");
		put("sleep_youxiao", task.record.effectiveHours);
		put("sleepdate", URLEncoder.encode(ToastUtils.formatDate(task.record.year, 
						task.record.month, task.record.day), "utf-8"));
		put("sleep_zhiliang", URLEncoder.encode(task.record.qualityOptions[task.record.qualityIndex], "utf-8"));
		put("s_sleeptime", ToastUtils.formatTime(task.record.sleepHour, task.record.sleepMinute));
		put("e_sleeptime", ToastUtils.formatTime(task.record.wakeHour, task.record.wakeMinute));
	}
}
