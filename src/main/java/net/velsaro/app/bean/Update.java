/*
 * Reads the version part of a response into fields. fromJSON is the only code here that fills
 * them, since the class has no setters.
 */
package net.velsaro.app.bean;

import org.json.JSONObject;

/**
 * 应用的新版本信息
 */
public class Update extends Entity {

	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	private String app_size;

	/** getAppNewVersion 的返回; 没有新版本信息时为 null */
	public static Update fromJSON(JSONObject json) {
		JSONObject v = json.optJSONObject("version");
		// Returns null both when type is not true and when the version object is absent, so
		// {"type":true} alone gives null. Missing keys inside version become 0 or an empty string.
		if (!json.optBoolean("type", false) || v == null) {
			return null;
		}
		Update update = new Update();
		update.versionCode = v.optInt("versionCode");
		update.versionName = v.optString("versionName");
		update.downloadUrl = v.optString("downloadUrl");
		update.updateLog = v.optString("updateLog");
		update.app_size = v.optString("app_size");
		return update;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getApp_size() {
		return app_size;
	}
}
