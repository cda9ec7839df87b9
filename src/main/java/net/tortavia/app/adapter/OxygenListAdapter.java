/*
 * Blood oxygen or temperature readings, chosen by type, in RecordListAdapter rows. The records are
 * held here, not in the base list. getCount and getItem are overridden to read them, and the base
 * getView reaches them through getItem. A row tap reports its record to an optional ItemListener.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.tortavia.app.ui.bean.OxygenRecord;

/**
 * 血氧 (type 0) 或体温 (type 1) 的测量列表; 点一行交给 ItemListener
 */
public class OxygenListAdapter extends RecordListAdapter<OxygenRecord> {

	/** 选中一条测量 */
	public interface ItemListener {
		/**
		 * Called with the record at the tapped position.
		 */
		void onItemClick(OxygenRecord record);
	}

	private final int type;
	private List<OxygenRecord> data;
	private ItemListener itemListener;

	public OxygenListAdapter(Context context, List<OxygenRecord> data, int type) {
		// The base list stays null; data below is the only list this adapter reads.
		super(context, null);
		this.data = data;
		this.type = type;
	}

	public void setData(List<OxygenRecord> data) {
		this.data = data;
	}

	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public OxygenRecord getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class inflates or recycles the row and fills its three texts before the
		// listener is attached.
		View row = super.getView(position, convertView, parent);
		if (itemListener != null) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getItem runs at tap time, so after setData it returns the record now at that
					// position.
					itemListener.onItemClick(getItem(position));
				}
			});
		}
		return row;
	}

	@Override
	protected String[] texts(OxygenRecord item) {
		// Example: type 0 with spo2 98 shows "98 %"; any other type, with a temperature of 36.5,
		// shows "36.5 ℃".
		return type == 0 ? new String[] { item.getDate(), item.getSpo2Value() + " %", item.getSpo2Status() }
				: new String[] { item.getDate(), item.getTempValue() + " ℃", item.getTempStatus() };
	}
}
