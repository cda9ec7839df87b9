/*
 * Lists friends who can be invited to one circle. It reuses UserListAdapter's rows and replaces
 * the right-hand text with the friend's join or invite state.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import com.zc.molihealth.R;

import org.json.JSONObject;

/**
 * 邀请好友加入圈子 fsId 的列表: 已在圈中的为"已加入", 已邀请的为"已邀请", 其余可"邀请"
 */
public class FriendListAdapter extends UserListAdapter {

	/**
	 * The circle id is only stored here and read back through getFsId.
	 */
	private final int fsId;

	public FriendListAdapter(Context context, String json, int fsId) {
		super(context, json);
		this.fsId = fsId;
	}

	public int getFsId() {
		return fsId;
	}

	@Override
	protected void bind(ViewHolder holder, JSONObject item, int position) {
		super.bind(holder, item, position);
		// is_join is checked first, so a friend with both flags set to 1 shows "已加入"; with neither
		// set, the row shows "邀请".
		holder.setText(R.id.item_tv_action, item.optInt("is_join") == 1 ? "已加入"
				: item.optInt("is_invited") == 1 ? "已邀请" : "邀请");
	}
}
