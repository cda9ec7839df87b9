/*
 * Celebrity ranking rows: name, topic and like counts, and a rank from list position.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名人榜: 名次、昵称、话题与获赞数
 */
public class CelebrityAdapter extends JSONListAdapter {

	public CelebrityAdapter(Context context, JSONArray users) {
		super(context, users);
	}

	@Override
	protected void bind(ViewHolder holder, JSONObject item, int position) {
		// Rank is position + 1, so position 0 shows 第1名. Missing counts read as 0.
		holder.setText(R.id.item_tv_title, item.optString("mem_name"))
				.setText(R.id.item_tv_info, "话题 " + item.optInt("article_num") + " · 获赞 " + item.optInt("love_num"))
				.setText(R.id.item_tv_action, "第" + (position + 1) + "名");
	}
}
