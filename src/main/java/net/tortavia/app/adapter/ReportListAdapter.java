/*
 * Blood pressure reports for a single day: DataListAdapter rows built with type fixed at 0.
 */
package net.tortavia.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.listener.ActionListener;
import net.tortavia.app.ui.bean.BloodPressureBean;

/**
 * 一天的血压测量报告列表
 */
public class ReportListAdapter extends DataListAdapter {

	public ReportListAdapter(Context context, List<BloodPressureBean> items, ActionListener listener) {
		super(context, items, listener, 0);
	}
}
