/*
 * Reads the user that UserUtils saved and copies its userid and sign onto outgoing request
 * objects, or updates its login flag and stores it back. Each call reads the preferences again, so
 * anything UserUtils has just saved is seen at once. The other-named overloads delegate unchanged
 * to attachSession or setLoginState.
 */
package com.zc.molihealth.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.User;

/**
 * 会话：请求带上当前用户的 userid 与 sign，登录状态的保存
 */
public class SessionUtils {

	/**
	 * 当前保存的用户；create 为 false 且用户还没有 sign 时返回 null
	 */
	public static User getSessionUser(Context context, boolean create) {
		User user = UserUtils.getUser(context);
		// getUser never returns null, so with create true the caller gets an empty User when
		// nothing is saved.
		return create || !TextUtils.isEmpty(user.getSign()) ? user : null;
	}

	/**
	 * 给请求填上当前用户的 userid 与 sign
	 */
	public static <T extends BaseUser> T attachSession(Context context, T request) {
		User user = UserUtils.getUser(context);
		request.setUserid(user.getUserid());
		request.setSign(user.getSign());
		// The request is changed in place and returned for chaining.
		return request;
	}

	public static <T extends BaseUser> T getSessionUser(Context context, T request) {
		return attachSession(context, request);
	}

	public static <T extends BaseUser> T wrapRequest(Context context, T request) {
		return attachSession(context, request);
	}

	public static <T extends BaseUser> T withSession(Context context, T request) {
		return attachSession(context, request);
	}

	/**
	 * 保存登录状态；会话失效时置为 false，之后须重新登录
	 */
	public static void setLoginState(Context context, boolean login) {
		User user = UserUtils.getUser(context);
		user.setLogin(login);
		// store writes the user directly and skips saveUser's recomputation from sign and source,
		// so the flag passed here is kept as given.
		UserUtils.store(context, user);
	}

	public static void setLoggedIn(Context context, boolean login) {
		setLoginState(context, login);
	}

	public static void saveLoginStatus(Context context, boolean login) {
		setLoginState(context, login);
	}

	public static void setLogin(Context context, boolean login) {
		setLoginState(context, login);
	}
}
