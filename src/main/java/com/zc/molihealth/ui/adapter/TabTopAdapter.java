/*
 * Feeds a list of strings into tab views for an AdapterView: each call inflates a tab_top view,
 * shows the item's text, and shows a toast with the position when that text is tapped.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;

import java.util.List;

public class TabTopAdapter extends BaseAdapter {
	private List items;
	private Context context;

	public TabTopAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View inflate = View.inflate(context, R.layout.tab_top, null);
		TextView textView = (TextView) inflate.findViewById(R.id.text);
		// Concatenating with an empty string turns any item, including null, into text.
		textView.setText("" + items.get(position));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is declared final so that this listener can capture it.
				ViewInject.toast(context, "woshi item==" + position);
			}
		});
		return inflate;
	}
}
