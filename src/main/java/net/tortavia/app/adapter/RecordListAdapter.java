/*
 * Base for health record lists whose rows have three text fields: time, value and status.
 * Subclasses supply texts for one item; getView inflates old_health_record_item or reuses a
 * recycled row and writes the three strings. Subclasses that keep their own list override getCount
 * and getItem, and getView reads rows only through getItem.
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

/**
 * 健康记录的列表: 每行是一条记录的时间, 数值与状态
 */
public abstract class RecordListAdapter<T> extends BaseAdapter {

	private final Context context;
	/**
	 * May be null for subclasses that hold their data elsewhere.
	 */
	protected final List<T> items;

	protected RecordListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	/** 一行的三段文字: 时间, 数值, 状态 */
	protected abstract String[] texts(T item);

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		// Recycled rows are safe to reuse because all three fields are rewritten below.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.old_health_record_item, parent, false);
		// Goes through getItem, so an override in a subclass decides which list is read.
		String[] texts = texts(getItem(position));
		((TextView) row.findViewById(R.id.record_tv_time)).setText(texts[0]);
		((TextView) row.findViewById(R.id.record_tv_value)).setText(texts[1]);
		((TextView) row.findViewById(R.id.record_tv_status)).setText(texts[2]);
		return row;
	}
}
