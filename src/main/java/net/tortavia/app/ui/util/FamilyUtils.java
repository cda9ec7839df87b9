package net.tortavia.app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 家人相关的小工具
 */
public class FamilyUtils {

	/** 打开拨号界面, 号码已填好 */
	public static void callPhone(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
