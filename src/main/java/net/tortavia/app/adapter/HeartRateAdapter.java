/*
 * ECG records for RecordListAdapter: texts gives time, heart rate and description, which the base
 * row shows as its three fields.
 */
package net.tortavia.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.listener.RecordItemListener;
import net.tortavia.app.ui.bean.EcgRecord;

/**
 * 心电记录的列表: 时间, 心率, 描述
 */
public class HeartRateAdapter extends RecordListAdapter<EcgRecord> {

	public HeartRateAdapter(List<EcgRecord> records, Context context, RecordItemListener listener) {
		super(context, records);
	}

	@Override
	protected String[] texts(EcgRecord item) {
		// Example: a heart rate of 75 shows as "心率 75".
		return new String[] { item.getTime(), "心率 " + item.getHeartRate(), item.getDesc() };
	}
}
