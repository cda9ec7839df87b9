/*
 * Binds Doc records to the caller's layout through CommonAdapter, using the taskTitle and
 * taskSummary fields.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 关爱任务列表: 任务名与摘要
 */
public class TaskListAdapter extends CommonAdapter<Doc> {

	public TaskListAdapter(Context context, List<Doc> docs, int layoutId) {
		super(context, docs, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, Doc doc) {
		holder.setText(R.id.item_title, doc.get("taskTitle")).setText(R.id.item_summary, doc.get("taskSummary"));
	}
}
