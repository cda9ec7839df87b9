/*
 * A ScrollView that passes each scroll change to a ScrollListener and, once getView finds a child,
 * installs a ScrollTouchListener and a ScrollHandler. A listener has to be set before the first
 * scroll, because onScrollChanged calls it without checking.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {
	ScrollListener scrollListener;
	Handler scrollHandler;
	View childView;
	OnTouchListener touchListener = new ScrollTouchListener(this);

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollListener.onScrollChanged(l, t, oldl, oldt);
	}

	private void initScrollListeners() {
		setOnTouchListener(touchListener);
		scrollHandler = new ScrollHandler(this);
	}

	/**
	 * Caches the first child, and installs the touch listener and handler only when that child
	 * exists, so it must be called after the content is added.
	 */
	public void getView() {
		if ((childView = getChildAt(0)) != null)
			initScrollListeners();
	}

	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * Scroll相关回调
	 */
	public interface ScrollListener {
		void onScrollStop();

		void onScrollStart();

		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onScrollIdle();
	}
}
