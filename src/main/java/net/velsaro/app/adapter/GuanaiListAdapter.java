package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 关爱文章列表: 标题、摘要与日期
 */
public class GuanaiListAdapter extends CommonAdapter<Doc> {

	public GuanaiListAdapter(Context context, List<Doc> docs, int layoutId) {
		super(context, docs, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, Doc doc) {
		holder.setText(R.id.tv_guanai_title, doc.get("title")).setText(R.id.tv_guanai_summary, doc.get("summary"))
				.setText(R.id.tv_guanai_time, doc.get("addtime"));
	}
}
