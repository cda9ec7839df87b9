/*
 * Fills four profile fields from a fastjson object with qqResolveData, which overwrites all of
 * them on each call; the setters can change them afterwards.
 */
package com.zc.molihealth.ui.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * QQ 登录取得的用户信息
 */
public class MoliQQUserBean {

	private String openid;
	private String screen_name;
	private int gender;
	private String profile_image_url;

	public void qqResolveData(JSONObject data) {
		openid = data.getString("openid");
		screen_name = data.getString("screen_name");
		// Only the exact string "男" gives 1; any other value, or a missing key for which getString
		// returns null, gives 0.
		gender = "男".equals(data.getString("gender")) ? 1 : 0;
		profile_image_url = data.getString("profile_image_url");
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
