/*
 * Touch listener for LazyScrollView. It reports scroll start on finger down. On finger up it
 * queues a ScrollHandler check, so a stop is detected only after any fling settles.
 */
package net.velsaro.app.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 手指按下时通知开始滚动, 抬起后让 ScrollHandler 等滚动停下
 */
class ScrollTouchListener implements View.OnTouchListener {

	private final LazyScrollView view;

	ScrollTouchListener(LazyScrollView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.scrollListener.onScrollStart();
			break;
		case MotionEvent.ACTION_UP:
			view.scrollHandler.sendEmptyMessageDelayed(ScrollHandler.CHECK, ScrollHandler.DELAY);
			break;
		default:
			break;
		}
		// Returning false leaves the event to the scroll view, so normal scrolling still happens.
		return false;
	}
}
