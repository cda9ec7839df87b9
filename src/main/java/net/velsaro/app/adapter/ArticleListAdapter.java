/*
 * Article list rows: author name, content text and creation time in the title, info and action
 * fields.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章 (话题) 列表: 作者、正文、发表时间
 */
public class ArticleListAdapter extends JSONListAdapter {

	public ArticleListAdapter(Context context, JSONArray articles) {
		super(context, articles);
	}

	@Override
	protected void bind(ViewHolder holder, JSONObject item, int position) {
		// optString gives an empty string for a missing key, so absent fields show blank.
		holder.setText(com.zc.molihealth.R.id.item_tv_title, item.optString("mem_name"))
				.setText(com.zc.molihealth.R.id.item_tv_info, item.optString("content"))
				.setText(com.zc.molihealth.R.id.item_tv_action, item.optString("create_time"));
	}
}
