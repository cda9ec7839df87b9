/*
 * Builds the save request from BloodPressureRecord's fields: the account user id, the family
 * member the record is for, the URL-encoded measure time, both pressures, a derived mean pressure
 * and the pulse.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.velsaro.app.util.ToastUtils;

// Request parameters for saving one blood pressure record
class SubmitRecordParams extends HashMap<String, Object> {
	final SubmitRecordTask task;

	SubmitRecordParams(SubmitRecordTask task)
			throws UnsupportedEncodingException {
		super();
		this.task = task;
		put("action", "addbpdata");
		put("userid", this.task.record.appContext.getUserId());
		put("foruserid", IndexActivity.familyMember.get("key_userid"));
		// URL encoding turns the space between date and time into '+'.
		put("bp_measuretime", URLEncoder.encode(
				ToastUtils.formatDate(this.task.record.year, this.task.record.month, this.task.record.day)
						+ " "
						+ ToastUtils.formatTime(this.task.record.hour, this.task.record.minute),
				"utf-8"));
		put("bp_sbp", this.task.record.sbp);
		put("bp_dbp", this.task.record.dbp);
		// mean arterial pressure
		put("bp_mp", (this.task.record.sbp + this.task.record.dbp * 2) / 3);
		put("bp_pulse", this.task.record.heartRate);
	}
}
