/*
 * Base user row: the title is mem_name, the info is mem_mobile exactly as received, and the action
 * text is cleared so subclasses can fill it.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import org.json.JSONObject;

/**
 * 用户列表: 昵称与 (隐去中间四位的) 手机号
 */
public class UserListAdapter extends JSONListAdapter {

	public UserListAdapter(Context context, String json) {
		super(context, json);
	}

	@Override
	protected void bind(ViewHolder holder, JSONObject item, int position) {
		holder.setText(R.id.item_tv_title, item.optString("mem_name"))
				.setText(R.id.item_tv_info, item.optString("mem_mobile"))
				.setText(R.id.item_tv_action, "");
	}
}
