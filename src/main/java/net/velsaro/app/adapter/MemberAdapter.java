/*
 * Lists circle members with name, join time and role text.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子成员: 昵称与身份 (圈主、管理员、成员)
 */
public class MemberAdapter extends JSONListAdapter {

	private static final String[] ROLES = {"成员", "圈主", "管理员"};

	public MemberAdapter(Context context, JSONArray members) {
		super(context, members);
	}

	@Override
	protected void bind(ViewHolder holder, JSONObject item, int position) {
		// is_guanliyuan indexes ROLES: 0 gives "成员", 1 gives "圈主", 2 gives "管理员". A missing field
		// reads as 0, and any value outside 0..2 shows an empty string.
		int level = item.optInt("is_guanliyuan");
		holder.setText(R.id.item_tv_title, item.optString("mem_name"))
				.setText(R.id.item_tv_info, item.optString("join_time"))
				.setText(R.id.item_tv_action, level >= 0 && level < ROLES.length ? ROLES[level] : "");
	}
}
