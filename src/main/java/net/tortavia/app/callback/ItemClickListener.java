package net.tortavia.app.callback;

import android.view.View;

/**
 * 列表条目中的一个控件被点了: SOS 记录上的动作 (action 为它的 id), 或订单的支付 (payStatus 为订单的状态)
 */
public interface ItemClickListener {

	default void onSosItemAction(View view, int position, int action) {
	}

	default void onOrderSelected(View view, int position, int payStatus) {
	}
}
