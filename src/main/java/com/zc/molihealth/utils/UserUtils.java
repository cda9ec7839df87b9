/*
 * Keeps the current user as a JSON string in a preferences file. A second key holds the last
 * visitor session, so clearing the user falls back to it. saveUser works out the login flag from
 * sign and source before storing; store writes the user as given and is also called by
 * SessionUtils. The other methods complete server-relative URLs, open menu pages, gate actions
 * behind login and send broadcasts, mostly through one-line forwarders.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zc.moli.lib.kjframe.utils.PreferenceHelper;
import com.zc.molihealth.ui.MoliTermsOfService;
import com.zc.molihealth.ui.bean.MoliMenuBean;
import com.zc.molihealth.ui.bean.SelectAddressBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.presenter.PlanTaskView;

/**
 * 当前用户的保存与读取、登录判断、广播发送
 */
public class UserUtils {

	private static final String PREF = "UserUtils";
	private static final String KEY_USER = "user";
	private static final String KEY_VISITOR = "visitor";
	/** 服务器返回的相对地址以此补全 */
	private static final String BASE_URL = "https://api.healthapp.example:8899";

	/** 省市区数据，启动时取得，地址选择时使用 */
	public static SelectAddressBean selectAddress;

	/**
	 * 读取保存的用户；没有保存时返回一个未登录的空用户
	 */
	public static User getUser(Context context) {
		String json = PreferenceHelper.readString(context, PREF, KEY_USER, "");
		// An empty string skips parsing; a null parse result still falls back to a new User below.
		User user = TextUtils.isEmpty(json) ? null : JsonUtils.parseObject(json, User.class);
		return user == null ? new User() : user;
	}

	public static User getCurrentUser(Context context) {
		return getUser(context);
	}

	public static User loadUser(Context context) {
		return getUser(context);
	}

	public static User readUser(Context context) {
		return getUser(context);
	}

	public static User getLoginUser(Context context) {
		return getUser(context);
	}

	public static UserBasicInfo getUserBasicInfo(Context context) {
		// Valid only because User is a subtype of UserBasicInfo.
		return getUser(context);
	}

	/**
	 * 保存用户；传null即退出登录：回到启动时取得的游客会话（没有时清除保存的用户）。
	 * 有签名且来源为帐号（不是空、"0"、游客"1"）的用户即登录成功的用户，保存为已登录；
	 * 有签名而未登录的即游客，另记下，供退出登录时使用
	 */
	public static void saveUser(Context context, User user) {
		if (user != null) {
			String source = user.getSource();
			// The login flag is recomputed on every save, and any flag the caller set is ignored.
			// Example: sign "abc" with source "2" is logged in; the same sign with source "1", "0"
			// or empty is a visitor.
			user.setLogin(!TextUtils.isEmpty(user.getSign()) && !TextUtils.isEmpty(source)
					&& !"0".equals(source) && !"1".equals(source));
			// Only signed visitors are remembered; saving a logged-in user leaves the earlier
			// visitor entry in place.
			if (!user.isLogin() && !TextUtils.isEmpty(user.getSign())) {
				PreferenceHelper.write(context, PREF, KEY_VISITOR, JsonUtils.toJsonString(user));
			}
		} else {
			String visitor = PreferenceHelper.readString(context, PREF, KEY_VISITOR, "");
			// The restored visitor goes straight to store without recomputation, keeping the login
			// false it was saved with.
			user = TextUtils.isEmpty(visitor) ? null : JsonUtils.parseObject(visitor, User.class);
		}
		store(context, user);
	}

	static void store(Context context, User user) {
		if (user == null) {
			// With the key removed, getUser returns a fresh empty User.
			PreferenceHelper.remove(context, PREF, KEY_USER);
		} else {
			PreferenceHelper.write(context, PREF, KEY_USER, JsonUtils.toJsonString(user));
		}
	}

	/**
	 * 已登录返回true；未登录（游客或会话失效）时打开登录界面并返回false
	 */
	public static boolean checkLogin(Class<?> loginClass, Activity activity, User user) {
		// A null user counts as not logged in.
		if (user != null && user.isLogin()) {
			return true;
		}
		activity.startActivity(new Intent(activity, loginClass));
		return false;
	}

	public static boolean isLogin(Class<?> loginClass, Activity activity, User user) {
		return checkLogin(loginClass, activity, user);
	}

	/**
	 * 首页菜单：打开该服务的网页
	 */
	public static void openMenuItem(Activity activity, MoliMenuBean menu) {
		Intent intent = new Intent(activity, MoliTermsOfService.class);
		// Relative service addresses are completed before reaching the web page.
		intent.putExtra("http_url", getFullUrl(menu.getService_url()));
		intent.putExtra("titlename", menu.getService_name());
		activity.startActivity(intent);
	}

	/**
	 * 首页菜单（已开通的服务）：记下该服务的点击，再打开其网页
	 */
	public static void openMenuItem(Activity activity, PlanTaskView presenter, User user, MoliMenuBean menu) {
		// The click is reported before the page opens.
		presenter.clickService(menu.getId());
		openMenuItem(activity, menu);
	}

	/**
	 * 相对地址补全为完整地址
	 */
	public static String getFullUrl(String url) {
		// Anything starting with "http", https included, counts as absolute; null passes through.
		// Example: "a/b" and "/a/b" both become BASE_URL + "/a/b".
		if (url == null || url.startsWith("http")) {
			return url;
		}
		return BASE_URL + (url.startsWith("/") ? "" : "/") + url;
	}

	public static String buildUrl(String url) {
		return getFullUrl(url);
	}

	public static String formatUrl(String url) {
		return getFullUrl(url);
	}

	public static String parseInfo(String url) {
		return getFullUrl(url);
	}

	public static String parseExplainUrl(String url) {
		// Unlike the neighbouring methods, this returns the address unchanged.
		return url;
	}

	public static String buildDetailUrl(String url) {
		return getFullUrl(url);
	}

	/**
	 * 发送广播，extra 为广播中的 "action" 值
	 */
	public static void sendAction(Context context, String action, int extra) {
		Intent intent = new Intent(action);
		// Receivers read this int under the key "action", separate from the intent's action
		// string.
		intent.putExtra("action", extra);
		context.sendBroadcast(intent);
	}

	public static void sendAction(Context context, String action) {
		// Broadcast with no extras.
		context.sendBroadcast(new Intent(action));
	}

	public static void notifyAction(Context context, String action) {
		sendAction(context, action);
	}

	public static void broadcastAction(Context context, String action) {
		sendAction(context, action);
	}

	public static void setAction(Context context, String action) {
		sendAction(context, action);
	}

	public static void saveFlag(Context context, String action) {
		sendAction(context, action);
	}

	public static void removeKey(Context context, String action) {
		sendAction(context, action);
	}
}
