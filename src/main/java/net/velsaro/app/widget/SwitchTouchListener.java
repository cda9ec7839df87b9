/*
 * On finger down, asks the switch's parent not to intercept the rest of the gesture. A surrounding
 * scroll container therefore cannot take over a horizontal drag.
 */
package net.velsaro.app.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动开关时不让外层 (如 ScrollView) 截走触摸; 触摸仍由开关自己处理
 */
class SwitchTouchListener implements View.OnTouchListener {

	private final Draw_SwitchButton button;

	SwitchTouchListener(Draw_SwitchButton button) {
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && button.getParent() != null) {
			// Setting this once per gesture is enough, because the flag lasts until that gesture
			// ends.
			button.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning false lets the switch's own touch handling run.
		return false;
	}
}
