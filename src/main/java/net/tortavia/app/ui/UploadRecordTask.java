/*
 * JsonTask that posts the record built by SportDataParams to LoadSportsThread.URL; InputRecord's
 * handler, given to super, receives the result.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

/**
 * 上传一条手动录入的运动记录, 结果交给 InputRecord 的 Handler
 */
class UploadRecordTask extends JsonTask {

	final InputRecord activity;

	UploadRecordTask(InputRecord activity) {
		super(activity.handler);
		this.activity = activity;
	}

	@Override
	JSONObject load() throws Exception {
		return activity.appContext.postJson("", LoadSportsThread.URL, new SportDataParams(this));
	}
}
