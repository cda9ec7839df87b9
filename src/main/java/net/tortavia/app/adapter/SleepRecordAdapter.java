/*
 * Sleep records in RecordListAdapter rows, held in this class's own list with getCount and getItem
 * overridden to read it.
 */
package net.tortavia.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.ui.bean.SleepRecord;

/**
 * 睡眠记录的列表
 */
public class SleepRecordAdapter extends RecordListAdapter<SleepRecord> {

	private List<SleepRecord> records;

	public SleepRecordAdapter(Context context, List<SleepRecord> records) {
		// The base list stays null; records below is the only list used.
		super(context, null);
		this.records = records;
	}

	public void setRecords(List<SleepRecord> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return records == null ? 0 : records.size();
	}

	@Override
	public SleepRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	protected String[] texts(SleepRecord item) {
		// Example: date 2-15 with summary "深睡 2h" and 6.5 effective hours give "2-15  深睡 2h" and
		// "有效睡眠 6.5 小时".
		return new String[] { item.getSleepDate() + "  " + item.getSummaryText(), "有效睡眠 " + item.getEffectiveHours() + " 小时",
				item.getQuality() };
	}
}
