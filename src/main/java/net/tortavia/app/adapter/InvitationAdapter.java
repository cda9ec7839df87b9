/*
 * Rows for pending family-circle invitations and join requests. Each row shows avatar and nickname
 * and two text buttons whose labels depend on type. Taps on the left button go to onPositiveClick
 * and taps on the right to onNegativeClick, each with the circle id, the tapped label view and the
 * row's join id.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.listener.MemberItemListener;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 家人圈的邀请 (type 1: 重发 / 取消) 与加入申请 (type 2: 同意 / 拒绝)
 */
public class InvitationAdapter extends BaseListAdapter<MyFamilyInfo> {

	/**
	 * Fixed at construction; 1 picks the invitation labels and any other value picks the request
	 * labels.
	 */
	private final int type;
	private final MemberItemListener listener;
	/**
	 * Circle id passed with every tap, since the rows themselves carry only a join id.
	 */
	private final String familyId;
	private final ImageLoader imageLoader;

	public InvitationAdapter(Context context, List<MyFamilyInfo> items, int type, MemberItemListener listener,
			String familyId) {
		super(context, R.layout.family_invitation_item, items);
		this.type = type;
		this.listener = listener;
		this.familyId = familyId;
		this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	@Override
	protected void bindView(View view, int position, final MyFamilyInfo item) {
		imageLoader.displayAvatar(item.getFs_headpic(), (ImageView) view.findViewById(R.id.iv_invite_head));
		((TextView) view.findViewById(R.id.tv_invite_name)).setText(item.getFs_nickName());
		final TextView left = (TextView) view.findViewById(R.id.tv_invite_left);
		final TextView right = (TextView) view.findViewById(R.id.tv_invite_right);
		// Example: type 1 gives 重发 / 取消; type 2, or any value other than 1, gives 同意 / 拒绝.
		left.setText(type == 1 ? "重发" : "同意");
		right.setText(type == 1 ? "取消" : "拒绝");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the label view itself, so the listener receives the exact button that was
				// tapped.
				listener.onPositiveClick(v, familyId, left, item.getJoinId());
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same arguments as the left button, routed to the negative callback.
				listener.onNegativeClick(v, familyId, right, item.getJoinId());
			}
		});
	}
}
