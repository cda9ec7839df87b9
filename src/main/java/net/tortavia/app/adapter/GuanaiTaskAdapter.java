/*
 * Shows the steps of a care task as title and summary rows in task_list_item. Each step is a Doc
 * read by key, and tapping a row passes that step's url and title to the ActionListener to open
 * the link.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.listener.ActionListener;
import net.velsaro.app.adapter.BaseListAdapter;
import net.velsaro.app.api.Doc;

/**
 * 关爱任务的步骤: 每步一个标题, 点开它的链接
 */
public class GuanaiTaskAdapter extends BaseListAdapter<Doc> {

	private final ActionListener listener;

	public GuanaiTaskAdapter(Context context, List<Doc> steps, ActionListener listener) {
		super(context, R.layout.task_list_item, steps);
		this.listener = listener;
	}

	/**
	 * The step is final so the click handler below can read it after binding.
	 */
	@Override
	protected void bindView(View view, int position, final Doc step) {
		((TextView) view.findViewById(R.id.item_title)).setText(step.get("title"));
		((TextView) view.findViewById(R.id.item_summary)).setText(step.get("summary"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// url and title are read from the captured step when the row is tapped, not when
				// it is bound.
				listener.onLinkOpen(v, step.get("url"), step.get("title"));
			}
		});
	}
}
