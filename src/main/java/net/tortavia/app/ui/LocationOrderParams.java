/*
 * Fills the location order parameter map with the longitude and latitude currently stored on the
 * thread's fragment.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class LocationOrderParams extends HashMap<String, Object> {
	final LocationOrderThread thread;

	LocationOrderParams(LocationOrderThread locationOrderThread) {
		super();
		this.thread = locationOrderThread;
		put("action", "locationOrder");
		put("mobile_lng", thread.fragment.longitude);
		put("mobile_lat", thread.fragment.latitude);
	}
}
