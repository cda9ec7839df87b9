/*
 * Holds one SOS call for the list and detail screens. parseList builds a new record per array
 * element, and coordinates default to -1 when they are absent. The class is Serializable, so a
 * record can be handed to another screen.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次 SOS 求救: 时间、位置 (坐标与地址)、联系人与电话、录音; status 3 为已处理
 */
public class SosRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String time;
	private String address;
	private String sosAddress;
	private String linkman;
	private String phone;
	private String mobile;
	/**
	 * -1 marks a missing coordinate, both before parsing and when "lat" or "lng" is absent.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private String voiceUrl;
	private int status;

	public List<SosRecord> parseList(JSONArray array) {
		List<SosRecord> list = new ArrayList<SosRecord>();
		// The loop does not test array for null, so callers must pass a non-null array.
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			SosRecord r = new SosRecord();
			r.id = o.optInt("id");
			r.time = o.optString("addtime");
			r.address = o.optString("sos_address");
			// sosAddress starts as a copy of the server address; setSosAddress can replace it
			// while getAddress keeps the server value.
			r.sosAddress = r.address;
			r.linkman = o.optString("linkman");
			r.phone = o.optString("phone");
			r.mobile = o.optString("mobile");
			r.latitude = o.optDouble("lat", -1);
			r.longitude = o.optDouble("lng", -1);
			r.voiceUrl = o.optString("voice");
			// A missing status becomes 0 through optInt.
			r.status = o.optInt("status");
			list.add(r);
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getSosAddress() {
		return sosAddress;
	}

	public void setSosAddress(String sosAddress) {
		this.sosAddress = sosAddress;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public int getStatus() {
		return status;
	}
}
