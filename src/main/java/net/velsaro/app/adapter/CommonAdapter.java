/*
 * Generic adapter: each row's view comes from ViewHolder.get with layoutId, and subclasses fill it
 * through convert.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器: 每项用 layoutId 的布局, 由 convert 把数据绑定到 ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final List<T> items;
	protected final int layoutId;

	public CommonAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	/** 把一项数据绑定到它的 View */
	public abstract void convert(ViewHolder holder, T item);

	@Override
	public int getCount() {
		// A null list counts as empty; getItem assumes a non-null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** 把 oldItem 换成 newItem 并刷新列表 */
	public void updateItem(T oldItem, T newItem) {
		// indexOf compares with equals and replaces only the first match.
		int index = items.indexOf(oldItem);
		if (index >= 0) {
			items.set(index, newItem);
		}
		// Refreshes even when oldItem was not found.
		notifyDataSetChanged();
	}
}
