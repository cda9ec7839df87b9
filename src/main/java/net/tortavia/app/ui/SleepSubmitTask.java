/*
 * JsonTask that posts a manually entered sleep record, built by SleepSubmitParams from this task,
 * to LoadSleepRunnable.URL; SleepRecord's handler receives the result.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 保存一条手动录入的睡眠记录, 结果交给 SleepRecord 的 Handler
 */
class SleepSubmitTask extends JsonTask {

	final SleepRecord record;

	SleepSubmitTask(SleepRecord record) {
		super(record.handler);
		this.record = record;
	}

	@Override
	JSONObject load() throws Exception {
		return record.appContext.postJson("", LoadSleepRunnable.URL, new SleepSubmitParams(this));
	}
}
