/*
 * Backs the health management and order record menus with a list of string maps. A map whose state
 * is "1" becomes a caption row that cannot be selected; every other map becomes an icon row whose
 * img holds a drawable resource id as a decimal string.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;
import java.util.List;

/**
 * 健康管理与订单记录的列表: state 为 "1" 的项是分组标题, 其余为带图标 (img 为资源 ID) 的项
 */
public class ManagerItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<HashMap<String, String>> items;

	public ManagerItemAdapter(Context context, List<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Caption rows report disabled, so the list does not treat them as clickable.
		return !"1".equals(items.get(position).get("state"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = items.get(position);
		boolean caption = "1".equals(item.get("state"));
		// A fresh view is inflated on every call and convertView is ignored, so a caption layout
		// is never reused for an icon row or the reverse.
		View view = LayoutInflater.from(context).inflate(caption ? R.layout.manager_caption_item : R.layout.manager_list_item,
				parent, false);
		((TextView) view.findViewById(R.id.tv_manager_title)).setText(item.get("title"));
		// img must parse as an int; Integer.parseInt throws NumberFormatException on a missing or
		// non-numeric value.
		if (!caption) {
			((ImageView) view.findViewById(R.id.iv_manager_icon)).setImageResource(Integer.parseInt(item.get("img")));
		}
		return view;
	}
}
