/*
 * Forwards ViewPagerItemSelectCallback to onItemClick: the int id arrives in the parameter named
 * index, and the long index arrives as position.
 */
package net.tortavia.app.listener;

import android.view.View;

import net.tortavia.app.callback.ViewPagerItemSelectCallback;

/**
 * 首页的服务格子被点了 (index 为它在全部服务中的序号): 分页格子以 ViewPagerItemSelectCallback 通知, 这里是同一件事的旧名
 */
public interface RefreshCallback extends ViewPagerItemSelectCallback {

	void onItemClick(View v, int index, long position);

	@Override
	default void onItemSelected(View view, int id, long index) {
		onItemClick(view, id, index);
	}
}
