/*
 * Circle list rows: name, category with member count, and whether the user has joined.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import org.json.JSONObject;

/**
 * 圈子列表: 名称、类别与人数, 是否已加入
 */
public class CircleListAdapter extends JSONListAdapter {

	public CircleListAdapter(Context context, String json) {
		super(context, json);
	}

	@Override
	protected String imageKey() {
		// Overrides the image field key with fs_headpic.
		return "fs_headpic";
	}

	@Override
	protected void bind(ViewHolder holder, JSONObject item, int position) {
		// A missing is_guanliyuan gives -1 and shows 加入; any value 0 or above shows 已加入.
		holder.setText(R.id.item_tv_title, item.optString("fs_name"))
				.setText(R.id.item_tv_info, item.optString("fs_leibie") + " · " + item.optInt("fs_num") + "人")
				.setText(R.id.item_tv_action, item.optInt("is_guanliyuan", -1) >= 0 ? "已加入" : "加入");
	}
}
