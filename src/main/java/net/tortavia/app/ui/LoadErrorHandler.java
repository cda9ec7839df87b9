/*
 * Handler for a failed image load: any message shows the stored text as a toast and then finishes
 * ImageZoomDialog.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;
import net.velsaro.app.util.ToastUtils;

/**
 * 图片加载失败: 提示后关闭
 */
class LoadErrorHandler extends Handler {

	private final ImageZoomDialog owner;
	private final String message;

	LoadErrorHandler(ImageZoomDialog activity, String message) {
		this.owner = activity;
		this.message = message;
	}

	@Override
	public void handleMessage(Message msg) {
		ToastUtils.showToast(owner, message);
		owner.finish();
	}
}
