/*
 * Builds the upload request for a finished reading. It takes the systolic, diastolic and heart
 * values and the device address from the activity's fields at construction time, so it must be
 * built after a result frame has set them.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class MeasureUploadParams extends HashMap<String, Object>{
	final MeasureUploadThread owner;

	MeasureUploadParams(MeasureUploadThread measureuploadthread){
		super();
		owner = measureuploadthread;
		put("action", "addbpdata");
		put("userid", owner.activity.appContext.getUserId());
		put("foruserid", IndexActivity.familyMember.get("key_userid"));
		put("bp_measuretime", "");
		put("bp_sbp", owner.activity.m_nSys);
		put("bp_dbp", owner.activity.m_nDia);
		put("bp_mp", 0);
		put("deve_id", owner.activity.deviceAddress);
		put("bp_pulse", owner.activity.m_nHeart);
	}
}
