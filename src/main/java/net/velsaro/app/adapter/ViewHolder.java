/*
 * Makes or reuses a list row and caches its child views by id. The holder is stored in the row's
 * tag, so get can tell a recycled row from a new one. The position is updated on every get.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表一项的 View 及其子 View 的缓存 (保存在 View 的 tag 中)
 */
public class ViewHolder {

	/**
	 * Filled lazily by getView; each id costs one findViewById per row.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId)
				: (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
