/*
 * Tab row for a ViewPager. setViewPager builds one equal-width TextView per adapter page, titled
 * by getPageTitle, and a click on a tab selects its page. update restyles every tab and marks the
 * current one selected. dispatchDraw paints a thick indicator bar under the current tab and a thin
 * underline under the others. The strip registers itself as the pager's page listener, restyles on
 * selection, and forwards all three callbacks to the listener given through
 * setOnPageChangeListener.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 翻页的标签条: 每页一个标签 (页标题), 点击翻到那一页; 当前页的标签下画指示条 (指示色, 其余为下划线色)
 */
public class PagerSlidingTabStrip2 extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Colors are ARGB ints. The bar heights and textSize are raw pixels: textSize is applied with
	 * COMPLEX_UNIT_PX, and the heights go straight into drawRect.
	 */
	private int indicatorColor = 0xffff7f00;
	private int underlineColor = 0x1a000000;
	private int indicatorHeight = 6;
	private int underlineHeight = 2;
	private int textColor = 0xff666666;
	private int textSize = 14;
	private final Paint paint = new Paint();

	public PagerSlidingTabStrip2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		removeAllViews();
		// The pager's adapter must be set before this call, because getAdapter is dereferenced on
		// every iteration.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// A final copy of i, because the anonymous click listener cannot capture the loop
			// variable.
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip2.this.pager.setCurrentItem(page);
				}
			});
			// Width 0 with weight 1 splits the strip evenly, so each of four tabs gets a quarter.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		update();
	}

	private void update() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setTextColor(textColor);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			boolean current = pager != null && pager.getCurrentItem() == i;
			tab.setSelected(current);
			// Bottom padding equal to the bar height keeps the text clear of the bar drawn in
			// dispatchDraw.
			tab.setPadding(0, 0, 0, current ? indicatorHeight : underlineHeight);
		}
		// The bars belong to the strip, not to the tabs, so the strip itself must redraw.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bars are drawn after the children, so they appear over any tab content at the bottom
		// edge.
		super.dispatchDraw(canvas);
		// 每个标签下画一条: 当前页为指示条, 其余为下划线
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			boolean current = pager != null && pager.getCurrentItem() == i;
			paint.setColor(current ? indicatorColor : underlineColor);
			// Each bar spans its tab's left and right edges and rises from the strip's bottom.
			// With the defaults, the current tab gets a 6 px bar and the others 2 px.
			canvas.drawRect(tab.getLeft(), getHeight() - (current ? indicatorHeight : underlineHeight), tab.getRight(), getHeight(), paint);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setIndicatorColorResource(int resId) {
		// Takes a color resource id, not a color value, and resolves it to ARGB before restyling.
		indicatorColor = getResources().getColor(resId);
		update();
	}

	public void setUnderlineColorResource(int resId) {
		underlineColor = getResources().getColor(resId);
		update();
	}

	public void setDividerColorResource(int resId) {
		// resId is not read. The call only clears any divider drawable on the layout.
		setDividerDrawable(null);
	}

	public void setTextColor(int color) {
		textColor = color;
		update();
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		update();
	}

	public void setUnderlineHeight(int height) {
		underlineHeight = height;
		update();
	}

	public void setTextSize(int size) {
		textSize = size;
		update();
	}

	@Override
	public void onPageSelected(int position) {
		// The strip is restyled before the outside listener is told, so that listener already sees
		// the new selection drawn.
		update();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll offsets are only forwarded. The strip draws from getCurrentItem alone, so the
		// indicator jumps on selection rather than sliding.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
