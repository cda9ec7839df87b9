package net.tortavia.app.callback;

import android.view.View;

/**
 * 列表项里的链接 (健康贴士等) 被点开时的回调. openTip 即 openWebPage, onTipEvent 与 onExtraAction 即 onLoadEvent.
 */
public interface ActionListener {

	default void openWebPage(View view, String url) {
	}

	default void onLoadEvent(View view, String url, String tag) {
	}

	default void openTip(View view, String url) {
		openWebPage(view, url);
	}

	default void onTipEvent(View view, String type, String tip) {
		onLoadEvent(view, type, tip);
	}

	default void onExtraAction(View view, String key, String result) {
		onLoadEvent(view, key, result);
	}
}
