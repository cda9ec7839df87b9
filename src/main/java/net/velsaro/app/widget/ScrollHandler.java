/*
 * Polls the LazyScrollView's scroll offset every 200 ms after a touch ends. While the offset keeps
 * changing it schedules another check. Once two checks match, it reports onScrollStop at the
 * bottom or onScrollIdle elsewhere.
 */
package net.velsaro.app.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 每隔一会儿看滚动是否停下: 停在底部时 onScrollStop, 停在别处时 onScrollIdle
 */
class ScrollHandler extends Handler {

	static final int CHECK = 1;
	static final long DELAY = 200;

	private final LazyScrollView view;
	/**
	 * The -1 start makes the first check always differ, so at least one more check is queued.
	 */
	private int lastY = -1;

	ScrollHandler(LazyScrollView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		int y = view.getScrollY();
		if (y != lastY) {
			lastY = y;
			sendEmptyMessageDelayed(CHECK, DELAY);
		} else if (view.childView.getMeasuredHeight() <= y + view.getHeight()) {
			view.scrollListener.onScrollStop();
		} else {
			view.scrollListener.onScrollIdle();
		}
	}
}
