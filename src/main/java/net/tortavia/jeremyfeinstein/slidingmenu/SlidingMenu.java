/*
 * FrameLayout whose first child acts as the menu, shown or hidden by switching its visibility.
 * With no children it reports not showing and toggle does nothing.
 */
package net.tortavia.jeremyfeinstein.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 第一个子视图是菜单, 其余为内容; toggle 显示或收起菜单
 */
public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMenuShowing() {
		return getChildCount() > 0 && getChildAt(0).getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (getChildCount() > 0) {
			// Hidden uses GONE, so the menu takes no space while closed.
			getChildAt(0).setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
		}
	}
}
