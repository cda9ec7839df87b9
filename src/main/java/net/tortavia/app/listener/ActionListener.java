package net.tortavia.app.listener;

import android.view.View;

/**
 * 列表中链接的点击与打开
 */
public interface ActionListener {

	void onLinkClick(View v, String url);

	/** 在页面中打开链接, shareTitle 为分享时的标题 */
	void onLinkOpen(View v, String url, String shareTitle);
}
