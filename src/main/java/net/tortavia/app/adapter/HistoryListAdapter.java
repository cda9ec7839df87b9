/*
 * Blood sugar records for RecordListAdapter: texts yields time, value with its unit, and state for
 * the three base-row fields.
 */
package net.tortavia.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.ui.bean.BloodSugarBean;

/**
 * 血糖记录的列表
 */
public class HistoryListAdapter extends RecordListAdapter<BloodSugarBean> {

	public HistoryListAdapter(Context context, List<BloodSugarBean> items, ActionListener listener, int type) {
		super(context, items);
	}

	@Override
	protected String[] texts(BloodSugarBean item) {
		// Example: a value of 5.6 shows as "5.6 mmol/L".
		return new String[] { item.getTime(), item.getValue() + " mmol/L", item.getState() };
	}
}
