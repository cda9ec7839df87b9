/*
 * Adds nothing to DocListAdapter; it only passes the docs and row layout through.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 关爱文章列表 (标题、摘要与日期, 同 DocListAdapter)
 */
public class GuanaiListAdapter extends DocListAdapter {

	public GuanaiListAdapter(Context context, List<Doc> docs, int layoutId) {
		super(context, docs, layoutId);
	}
}
