/*
 * Turns the inherited popup-item click into onItemSelected, so implementers answer item clicks
 * there with the same view and item value.
 */
package net.tortavia.app.callback;

import android.view.View;

/**
 * 家人圈选择弹窗的回调
 */
public interface FamilyPopupListener extends net.tortavia.app.listener.OnFamilyPopupListener {

	/** 选中了一个家人圈 */
	void onFamilySelected(View view, int id, String name);

	void onItemSelected(View view, int kid);

	@Override
	default void onPopupItemClick(View view, int item) {
		onItemSelected(view, item);
	}
}
