/*
 * Blood pressure rows for RecordListAdapter. texts turns each bean into time, pressure with pulse,
 * and status, and the base class writes those three strings into its row.
 */
package net.tortavia.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.ui.bean.BloodPressureBean;

/**
 * 血压记录的列表 (type 0: 某天的, 1: 历史)
 */
public class DataListAdapter extends RecordListAdapter<BloodPressureBean> {

	public DataListAdapter(Context context, List<BloodPressureBean> items, ActionListener listener, int type) {
		super(context, items);
	}

	@Override
	protected String[] texts(BloodPressureBean item) {
		// Values are joined as returned: a pressure of "120/80" and a pulse of 72 give "120/80
		// mmHg  心率 72".
		return new String[] { item.getMeasureTime(), item.getBloodPressure() + " mmHg  心率 " + item.getPulse(),
				item.getStatus() };
	}
}
