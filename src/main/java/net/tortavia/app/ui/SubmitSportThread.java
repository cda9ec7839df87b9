package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 保存一条手动录入的运动记录 (步数, 距离, 热量), 结果交给 SportsRecord 的 Handler
 */
class SubmitSportThread extends JsonTask {

	final SportsRecord record;

	SubmitSportThread(SportsRecord record) {
		super(record.handler);
		this.record = record;
	}

	@Override
	JSONObject load() throws Exception {
		return record.appContext.postJson("", LoadSportsThread.URL, new AddSportDataParams(this));
	}
}
