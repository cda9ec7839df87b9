/*
 * Builds the upload request for a new reading: signed-in user, viewed member, timetype 1, an empty
 * time, and measuredValue times 0.1, e.g. 406 becomes 40.6.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class UploadMeasureParams extends HashMap<String, Object> {
	final UploadMeasureTask uploadTask;

	UploadMeasureParams(UploadMeasureTask uploadTask) {
		this.uploadTask = uploadTask;
		put("action", "addbgdata");
		put("userid", this.uploadTask.healthXuetang.appContext.getUserId());
		put("foruserid", IndexActivity.familyMember.get("key_userid"));
		put("bg_measuretime", "");
		put("timetype", 1);
		put("bloodglucosevalue", this.uploadTask.healthXuetang.measuredValue * 0.1d);
	}
}
