/*
 * Request parameters for the heart-rate report, filled once in the constructor: the record id, the
 * fragment's heartRate at that moment, and the rhythm text URL-encoded as UTF-8.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.tortavia.app.ui.bean.EcgRecord;

class HeartRateParams extends HashMap<String, Object> {

	final CardioHealthState state;
	final EcgRecord record;
	final String desc;
	HeartRateParams(CardioHealthState state, EcgRecord record, String arg) throws UnsupportedEncodingException {
		
		super();
		this.state = state;
		this.record = record;
		this.desc = arg;
		put("action", "updateHeartrate");
		put("id", this.record.getId());
		put("heartrate", this.state.heartRate);
		put("desc",URLEncoder.encode(desc,"utf-8"));
	}

}
