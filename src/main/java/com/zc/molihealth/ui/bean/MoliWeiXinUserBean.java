/*
 * Fills openid, nickname, sex and head image url from a fastjson object with weixinResolveData,
 * overwriting all four on every call.
 */
package com.zc.molihealth.ui.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 微信登录取得的用户信息
 */
public class MoliWeiXinUserBean {

	private String openid;
	private String nickname;
	private int sex;
	private String headimgurl;

	public void weixinResolveData(JSONObject data) {
		openid = data.getString("openid");
		nickname = data.getString("nickname");
		// getIntValue gives 0 for a missing key, and only 1 stays 1, so 2 or any other value
		// becomes 0.
		sex = data.getIntValue("sex") == 1 ? 1 : 0;
		headimgurl = data.getString("headimgurl");
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
