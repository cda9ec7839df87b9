/*
 * Reduces the callback ActionListener to two methods. openWebPage and onLinkOpen lead to
 * onLinkClick, and onLoadEvent leads to onUserAction, so the inherited openTip, onTipEvent and
 * onExtraAction reach them as well.
 */
package net.tortavia.app.listener;

import android.view.View;

/**
 * 列表项里的链接被点开时的回调; 与 {@link net.tortavia.app.callback.ActionListener} 同一件事
 */
public interface ActionListener extends net.tortavia.app.callback.ActionListener {

	void onLinkClick(View view, String url);

	default void onUserAction(View view, String id, String ownerUserId) {
	}

	@Override
	default void openWebPage(View view, String url) {
		onLinkClick(view, url);
	}

	@Override
	default void onLoadEvent(View view, String url, String tag) {
		onUserAction(view, url, tag);
	}

	/** 在页面中打开链接, shareTitle 为分享时的标题 */
	default void onLinkOpen(View view, String url, String shareTitle) {
		// shareTitle is not passed on; an implementer that needs it must override onLinkOpen.
		onLinkClick(view, url);
	}
}
