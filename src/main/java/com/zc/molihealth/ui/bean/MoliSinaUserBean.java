/*
 * Fills uid, screen name, gender and image url from a fastjson object with sinaResolveData,
 * replacing all four on each call.
 */
package com.zc.molihealth.ui.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 新浪微博登录取得的用户信息
 */
public class MoliSinaUserBean {

	private String uid;
	private String screen_name;
	private int gender;
	private String profile_image_url;

	/**
	 * Passing null throws NullPointerException at the first getString, before any field changes.
	 */
	public void sinaResolveData(JSONObject data) {
		uid = data.getString("uid");
		screen_name = data.getString("screen_name");
		// Gender becomes 1 only for the exact string "男"; any other text, or an absent key for
		// which getString gives null, gives 0.
		gender = "男".equals(data.getString("gender")) ? 1 : 0;
		profile_image_url = data.getString("profile_image_url");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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
