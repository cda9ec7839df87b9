/*
 * Holds one position of a family member; it is Serializable, so lists of positions can travel in
 * intents.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家人的一个位置: 坐标、标题 (上传时间)
 */
public class LocationRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private String title;

	/**
	 * Instance method used as a factory: each element becomes a new record and the receiver is
	 * unchanged. A null array yields an empty list.
	 */
	public List<LocationRecord> parseList(JSONArray array) {
		List<LocationRecord> list = new ArrayList<LocationRecord>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			LocationRecord r = new LocationRecord();
			// A missing lat or lng becomes NaN through optDouble.
			r.latitude = o.optDouble("lat");
			r.longitude = o.optDouble("lng");
			r.title = o.optString("addtime");
			list.add(r);
		}
		return list;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTitle() {
		return title;
	}
}
