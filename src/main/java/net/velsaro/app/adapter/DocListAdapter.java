/*
 * Care article rows: title, summary and time read from each Doc.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 关爱文章列表: 标题、摘要与时间
 */
public class DocListAdapter extends BaseListAdapter<Doc> {

	/**
	 * The caller picks the layout; it must contain item_title, item_summary and item_time.
	 */
	public DocListAdapter(Context context, List<Doc> docs, int layout) {
		super(context, layout, docs);
	}

	@Override
	protected void bindView(View view, int position, Doc doc) {
		((TextView) view.findViewById(R.id.item_title)).setText(doc.get("title"));
		((TextView) view.findViewById(R.id.item_summary)).setText(doc.get("summary"));
		((TextView) view.findViewById(R.id.item_time)).setText(doc.get("addtime"));
	}
}
