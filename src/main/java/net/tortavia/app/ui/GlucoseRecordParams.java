/*
 * Request parameters for saving one glucose reading, all read from the BloodGlucoseRecord
 * activity's fields.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.velsaro.app.util.ToastUtils;

class GlucoseRecordParams extends HashMap<String, Object>{
	final RecordSubmitter loader;
	GlucoseRecordParams(RecordSubmitter loader) throws UnsupportedEncodingException{
		super();
		this.loader=loader;
		put("action", "");			
		put("userid", loader.activity.appContext.getUserId());
		put("foruserid", loader.activity.appContext.getUserId());
		// The date is URL-encoded as UTF-8. UnsupportedEncodingException is the checked exception
		// that URLEncoder.encode declares.
		put("bg_measuretime", URLEncoder.encode(ToastUtils.formatDate(loader.activity.year, loader.activity.month, loader.activity.day), "utf-8"));
		put("bloodglucosevalue", loader.activity.glucoseValue);
		put("timetype", loader.activity.timeType);
	}
}
