/*
 * Closes a guide overlay: on click it stores false under this page's key from guideKeys in the
 * config preferences, then finishes TransparentActivity.
 */
package net.tortavia.app.ui;

import android.view.View;
import net.velsaro.app.util.ToastUtils;

/**
 * 看过引导图: 记下这一页不再显示, 关闭引导
 */
class GuideClickListener implements View.OnClickListener {

	private final TransparentActivity owner;
	private final int pageId;

	GuideClickListener(TransparentActivity activity, int pageId) {
		this.owner = activity;
		this.pageId = pageId;
	}

	@Override
	public void onClick(View v) {
		// pageId indexes guideKeys, so it must lie within that array.
		ToastUtils.saveBoolean(owner, "config", owner.guideKeys[pageId], false);
		owner.finish();
	}
}
