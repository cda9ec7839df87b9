/*
 * Creates a focusable PopupWindow inflated from a layout, shown as a dropdown under the anchor
 * view, which outside taps close. setItemClickListener wires the given item ids to one shared
 * listener. Each click first dismisses the menu, then passes the clicked view on.
 */
package net.velsaro.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 标题栏 "更多" 按钮下弹出的菜单 (布局 layoutId), 各项点击交给同一个监听器后关闭菜单
 */
public class PopupMenuWindow extends PopupWindow {

	private final View anchor;

	public PopupMenuWindow(Activity activity, int layoutId, View anchor) {
		// Inflating with a null parent drops the root element's layout params, so the window's
		// WRAP_CONTENT sizes apply.
		super(LayoutInflater.from(activity).inflate(layoutId, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.anchor = anchor;
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setItemClickListener(int[] ids, final View.OnClickListener listener) {
		for (int id : ids) {
			View item = getContentView().findViewById(id);
			// Ids not found in the layout are skipped without error.
			if (item != null) {
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// The listener receives the item view itself, so it can tell items apart
						// by v.getId().
						listener.onClick(v);
					}
				});
			}
		}
	}

	public void show() {
		showAsDropDown(anchor);
	}
}
