/*
 * Builds the parameter map for saving one blood-pressure reading. It reads the signed-in user id,
 * plus the viewed user, date, time and three value fields, through the SubmitBpTask's activity.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class AddBpParams extends HashMap<String, Object> {
		final SubmitBpTask outer;
		AddBpParams(SubmitBpTask task) {
			outer = task;
			net.velsaro.app.util.ToastUtils.log("datatime>>>"+outer.activity.inputDateText.getText().toString() + " " +  outer.activity.inputTimeText.getText().toString());
			put("action", "addbpdata");
			put("userid", this.outer.activity.appContext.getUserId());
			put("foruserid", this.outer.activity.userId);
			// Date and time are joined with %20, an encoded space, while the log line above joins
			// them with a plain space.
			put("bp_measuretime", this.outer.activity.inputDateText.getText().toString() + "%20" +  outer.activity.inputTimeText.getText().toString());
			put("bp_sbp", ""+this.outer.activity.sbpInputText.getText().toString());
			put("bp_dbp", ""+this.outer.activity.dbpInputText.getText().toString());
			put("bp_pulse", ""+this.outer.activity.pulseInputText.getText().toString());
		}
	}
