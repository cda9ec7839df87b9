package net.velsaro.app.widget;

import android.app.Activity;
import android.view.View;

/**
 * 健康数据页的 "更多" 菜单, 即 {@link PopupMenuWindow}
 */
public class HealthPopupMenu extends PopupMenuWindow {

	public HealthPopupMenu(Activity activity, int layoutId, View anchor) {
		super(activity, layoutId, anchor);
	}
}
