package net.tortavia.app.callback;

import android.view.View;

/**
 * 家人圈选择弹窗的回调
 */
public interface FamilyPopupListener {

	/** 选中了一个家人圈 */
	void onFamilySelected(View view, int id, String name);

	void onItemSelected(View view, int kid);
}
