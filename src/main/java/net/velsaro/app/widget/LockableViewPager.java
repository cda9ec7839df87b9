/*
 * ViewPager whose swipe paging can be switched off with setTouchIntercept(false).
 * onInterceptTouchEvent then returns false, so touches go to the children. When enabled,
 * ViewPager's own interception decides.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableViewPager extends ViewPager {
	private Context context;

	private boolean touchInterceptEnabled = true;

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Set in both branches below, so the initial value never survives.
		boolean intercept = true;
		if (touchInterceptEnabled)
			intercept = super.onInterceptTouchEvent(event);
		else
			intercept = false;
		return intercept;
	}

	public void setTouchIntercept(boolean enabled) {
		this.touchInterceptEnabled = enabled;
	}
}
