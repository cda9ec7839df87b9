/*
 * Both methods default to no-ops, so a host overrides only the one its adapter calls.
 */
package net.tortavia.app.listener;

import android.view.View;

/**
 * 列表项中的控件被点击时, 由适配器通知其宿主 (位置与控件的动作或 ID)
 */
public interface ItemClickListener {

	default void onItemClick(View v, int position, int id) {
	}

	default void onItemAction(View v, int position, int actionType) {
	}
}
