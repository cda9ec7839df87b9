/*
 * Holds one ECG measurement read from server JSON. The static parse builds a record from one
 * object, and parseList applies it to each element of an array.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次心电测量: 编号, 时间, 心电文件的地址, 算出的心率与描述
 */
public class EcgRecord {

	private int id;
	private String time = "";
	private String fileUrl = "";
	private String heartRate = "";
	private String desc = "";

	/** 一条记录 (id, measuretime, fileurl, heartrate, desc) */
	public static EcgRecord parse(JSONObject o) {
		EcgRecord r = new EcgRecord();
		// A missing id becomes 0 through optInt.
		r.id = o.optInt("id");
		r.time = o.optString("measuretime");
		r.fileUrl = o.optString("fileurl");
		r.heartRate = o.optString("heartrate");
		r.desc = o.optString("desc");
		return r;
	}

	public static ArrayList<EcgRecord> parseList(JSONArray array) {
		ArrayList<EcgRecord> list = new ArrayList<EcgRecord>();
		// A null array yields an empty list instead of an exception.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parse(array.optJSONObject(i)));
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public String getDesc() {
		return desc;
	}
}
