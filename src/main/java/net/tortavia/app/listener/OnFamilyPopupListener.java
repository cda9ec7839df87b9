package net.tortavia.app.listener;

import android.view.View;

/**
 * 家庭圈弹窗的回调: 选中一个家庭 (fsId 为 -1 表示创建新家庭), 或点了弹窗下方的一项
 */
public interface OnFamilyPopupListener {

	void onFamilySelected(View v, int fsId, String name);

	void onPopupItemClick(View view, int position);
}
