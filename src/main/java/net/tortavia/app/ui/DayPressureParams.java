package net.tortavia.app.ui;

import java.util.HashMap;

// Request parameters for the readings of the day of the latest measurement
class DayPressureParams extends HashMap<String, Object> {
	final BloodPressureDataLoader loader;

	DayPressureParams(BloodPressureDataLoader loader) {
		super();
		this.loader = loader;
		put("action", "dayxueyalist");
		put("userid", "");
		// The first ten characters of the shown reading's time are its yyyy-MM-dd part. The value
		// must be at least ten characters long.
		put("day", this.loader.fragment.pressureData.optJSONObject(0)
				.optString("bp_measuretime").substring(0, 10));
	}
}
