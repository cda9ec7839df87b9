package net.tortavia.app.callback;

import android.view.View;

/**
 * 分页格子 (ListViewPagerAdapter) 中选中了一项: id 为它在全部条目中的序号
 */
public interface ViewPagerItemSelectCallback {

	void onItemSelected(View view, int id, long index);
}
