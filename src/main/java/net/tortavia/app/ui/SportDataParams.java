/*
 * Request parameters for adding a sport record, filled from the fields InputRecord sets in
 * validateInput. The date is formatted with ToastUtils.formatDate and URL-encoded as UTF-8, which
 * is why the constructor can throw.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.velsaro.app.util.ToastUtils;

class SportDataParams extends HashMap<String, Object> {
	
	final UploadRecordTask task;
	
	SportDataParams(UploadRecordTask task) throws UnsupportedEncodingException {
		this.task = task;
		put("action", "addsportdata");
		put("userid", "");
		put("uploadtime", URLEncoder.encode(ToastUtils.formatDate(
				task.activity.year, task.activity.month,
				task.activity.day), "utf-8"));
		put("bushu", task.activity.steps);
		put("distance", task.activity.distance);
		put("kcal", task.activity.calories);
	}
}
