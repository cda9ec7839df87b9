package net.tortavia.app.callback;

import android.view.View;

/**
 * 列表项里的链接 (健康贴士等) 被点开时的回调
 */
public interface ActionListener {

	void openWebPage(View view, String url);

	default void onLoadEvent(View view, String url, String tag) {
	}
}
