/*
 * List adapter base: every row inflates the same layout, and subclasses fill it in bindView.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类: 每条用同一个布局, 由子类把一条数据填进它的视图
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final List<T> items;
	private final int layout;

	public BaseListAdapter(Context context, int layout, List<T> items) {
		this.context = context;
		this.layout = layout;
		// A null list becomes an empty one, so getCount returns 0. A non-null list is kept as
		// given, so callers can change it and call notifyDataSetChanged.
		this.items = items == null ? new ArrayList<T>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		if (convertView == null) {
			// Passing the parent with false applies its layout params without attaching the view.
			convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		}
		// Recycled views keep earlier values, so bindView must set every field it uses.
		bindView(convertView, position, items.get(position));
		return convertView;
	}

	protected abstract void bindView(View view, int position, T item);
}
