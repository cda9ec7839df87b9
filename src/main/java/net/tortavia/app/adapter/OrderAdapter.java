/*
 * My-orders rows, one order_list_item each, showing subject, price in 元, and a status label. The
 * pay button does not act itself: it calls onOrderSelected on the adapter's context, so the host
 * activity must implement ItemClickListener for taps to do anything.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.callback.ItemClickListener;
import net.tortavia.app.ui.bean.OrderBean;

/**
 * 我的订单: 名称、价格、状态与支付按钮 (点击交给宿主的 ItemClickListener.onOrderSelected)
 */
public class OrderAdapter extends BaseAdapter {

	private final Context context;
	private List<OrderBean> orders;

	public OrderAdapter(Context context, List<OrderBean> orders) {
		this.context = context;
		this.orders = orders;
	}

	/**
	 * Replaces the list reference.
	 */
	public void setOrders(List<OrderBean> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view per call; convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
		final OrderBean order = orders.get(position);
		((TextView) view.findViewById(R.id.tv_order_subject)).setText(order.getSubject());
		((TextView) view.findViewById(R.id.tv_order_price)).setText(order.getPrice() + "元");
		((TextView) view.findViewById(R.id.tv_order_status)).setText(
				order.getStatus() == 2 ? "已支付" : order.getStatus() == 4 ? "已退订" : "未支付");
		view.findViewById(R.id.btn_order_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the context is not an ItemClickListener, the tap is silently dropped.
				if (context instanceof ItemClickListener) {
					((ItemClickListener) context).onOrderSelected(v, position, order.getStatus());
				}
			}
		});
		return view;
	}
}
