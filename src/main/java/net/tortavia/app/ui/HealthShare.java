/*
 * Sends a piece of plain text through an ACTION_SEND chooser titled 分享, letting the user pick the
 * receiving app.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 健康数据页 "更多" 菜单的分享: 把一条记录的文字交给系统的分享
 */
class HealthShare {

	static void share(Activity activity, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
