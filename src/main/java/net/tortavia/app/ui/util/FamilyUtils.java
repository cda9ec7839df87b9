/*
 * Helpers for checking the logged-in user and for opening the phone dialer with a tel: URI.
 */
package net.tortavia.app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.tortavia.app.AppContext;

/**
 * 家庭成员相关的小工具 (正在查看的家庭成员是 IndexActivity.familyMember)
 */
public class FamilyUtils {

	/** userId 是否为登录用户自己 */
	public static boolean isCurrentUser(Context context, String userId) {
		// Compares as text, so 007 does not match user id 7, and a null id never counts as the
		// current user.
		return userId != null
				&& userId.equals(String.valueOf(((AppContext) context.getApplicationContext()).getUserId()));
	}

	/** 只有自己的数据可以录入 */
	public static boolean isEditable(Context context, String userId) {
		return isCurrentUser(context, userId);
	}

	/** 打开拨号界面 */
	public static void dial(Context context, String phone) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the dialer; the call is not
		// placed automatically.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void callPhone(Context context, String phone) {
		dial(context, phone);
	}
}
