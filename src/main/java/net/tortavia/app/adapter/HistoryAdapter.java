/*
 * Lists location history markers in task_list_item rows: each marker's title goes in the title
 * line and its snippet, the address, in the summary line.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 位置历史: 每个标注的时间 (标题) 与地址
 */
public class HistoryAdapter extends BaseListAdapter<Marker> {

	public HistoryAdapter(Context context, List<Marker> markers) {
		super(context, R.layout.task_list_item, markers);
	}

	/**
	 * Replaces the contents of the inherited items list in place, keeping the same list object,
	 * with the new markers in their given order.
	 */
	public void setMarkers(List<Marker> markers) {
		items.clear();
		items.addAll(markers);
	}

	@Override
	protected void bindView(View view, int position, Marker marker) {
		((TextView) view.findViewById(R.id.item_title)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.item_summary)).setText(marker.getSnippet());
	}
}
