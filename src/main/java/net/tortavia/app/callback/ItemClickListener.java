package net.tortavia.app.callback;

import android.view.View;

/**
 * 列表条目中的一个控件被点了 (action 为它的 id)
 */
public interface ItemClickListener {

	void onSosItemAction(View view, int position, int action);
}
