package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 关爱任务列表: 任务名、说明与进度
 */
public class TaskListAdapter extends BaseListAdapter<Doc> {

	public TaskListAdapter(Context context, List<Doc> docs, int layout) {
		super(context, layout, docs);
	}

	@Override
	protected void bindView(View view, int position, Doc doc) {
		((TextView) view.findViewById(R.id.item_title)).setText(doc.get("taskTitle"));
		((TextView) view.findViewById(R.id.item_summary)).setText(doc.get("taskSummary"));
		((TextView) view.findViewById(R.id.item_time)).setText(doc.get("taskStatusText"));
	}
}
