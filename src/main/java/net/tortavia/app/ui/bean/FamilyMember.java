/*
 * Models one family member on the location page. parseList reads the "list" array into new
 * FamilyMember objects, and each one gets its "gpsarr" points parsed by LocationRecord. The
 * instance that parseList is called on only acts as a factory and keeps its own fields. Parsing
 * never sets the marker icon or the previous and next dates; the caller fills those through
 * setters.
 */
package net.tortavia.app.ui.bean;

import com.amap.api.maps.model.BitmapDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置页上的一位家人: 名字、头像、未读数, 他的位置与地图标注图片, 以及前后有位置的日期
 */
public class FamilyMember {

	private String userId;
	private String name;
	private String headPic;
	private int unreadCount;
	/**
	 * Starts empty, so getLocations is non-null even for a member that was never parsed.
	 */
	private List<LocationRecord> locations = new ArrayList<LocationRecord>();
	private BitmapDescriptor icon;
	private String prevDate;
	private String nextDate;

	/** GetFamWeizhi 的回应: "list" 中的各位家人与其位置 ("gpsarr") */
	public List<FamilyMember> parseList(JSONObject json) {
		List<FamilyMember> list = new ArrayList<FamilyMember>();
		JSONArray array = json.optJSONArray("list");
		// A missing "list" key yields an empty result list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			FamilyMember m = new FamilyMember();
			m.userId = o.optString("userid");
			m.name = o.optString("name");
			m.headPic = o.optString("headpic");
			// A missing unread count becomes 0.
			m.unreadCount = o.optInt("unread");
			m.locations = new LocationRecord().parseList(o.optJSONArray("gpsarr"));
			list.add(m);
		}
		return list;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	/**
	 * Alias that returns the same headPic value.
	 */
	public String getPhotoUrl() {
		return headPic;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public List<LocationRecord> getLocations() {
		return locations;
	}

	public void setLocations(List<LocationRecord> locations) {
		this.locations = locations;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/**
	 * Uses the same field as getIcon; both getter and setter pairs read and write icon.
	 */
	public BitmapDescriptor getMarkerIcon() {
		return icon;
	}

	public void setMarkerIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getPrevDate() {
		return prevDate;
	}

	public void setPrevDate(String prevDate) {
		this.prevDate = prevDate;
	}

	public String getNextDate() {
		return nextDate;
	}

	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}
}
