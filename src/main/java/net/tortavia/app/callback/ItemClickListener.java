package net.tortavia.app.callback;

import android.view.View;

/**
 * 列表项中的按钮被点击时, 由适配器通知其宿主 (位置与状态或动作)
 */
public interface ItemClickListener {

	/** 订单列表: 点击了一个订单的支付 (payStatus 为订单的状态) */
	default void onOrderSelected(View view, int position, int payStatus) {
	}

	/** SOS 记录列表: 记录上的动作 */
	default void onSosItemAction(View view, int position, int action) {
	}
}
