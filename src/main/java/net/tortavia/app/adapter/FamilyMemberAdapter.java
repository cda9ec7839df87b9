/*
 * Rows for the members of one family circle. Each row shows avatar and nickname, plus a role
 * label: 创建者 when the member id equals addId, 管理员 when mana_statu is 2, and nothing otherwise. The
 * manager checkbox and the delete icon appear only when the viewing user's memberStatus is 1 and
 * the row is not the creator. Taps on either control go to the MemberItemListener with the row
 * position.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.listener.MemberItemListener;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 家人圈成员: 头像、昵称、身份; 创建者 (memberStatus 1) 可把其他成员设为管理员或删除
 */
public class FamilyMemberAdapter extends BaseListAdapter<MyFamilyInfo> {

	/**
	 * Receives manager toggles and delete taps; the host acts on them by position.
	 */
	private final MemberItemListener listener;
	/**
	 * Member id of the circle's creator, compared with each row's member id.
	 */
	private final String addId;
	/**
	 * Viewing user's own status in the circle; only 1 unlocks editing controls.
	 */
	private final int memberStatus;
	private final ImageLoader imageLoader;

	public FamilyMemberAdapter(Context context, List<MyFamilyInfo> members, MemberItemListener listener, String addId,
			int memberStatus) {
		super(context, R.layout.family_member_item, members);
		this.listener = listener;
		this.addId = addId;
		this.memberStatus = memberStatus;
		this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	@Override
	protected void bindView(View view, final int position, MyFamilyInfo member) {
		imageLoader.displayAvatar(member.getFs_headpic(), (ImageView) view.findViewById(R.id.iv_member_head));
		((TextView) view.findViewById(R.id.tv_member_name)).setText(member.getFs_nickName());
		// Compared with equals on the row's member id, so that id must be non-null.
		boolean creator = member.getFs_memberId().equals(addId);
		((TextView) view.findViewById(R.id.tv_member_role)).setText(creator ? "创建者" : member.getMana_statu() == 2 ? "管理员" : "");
		// Example: memberStatus 1 and a non-creator row give true; memberStatus 1 and the
		// creator's row, or any other memberStatus, give false and hide both controls.
		boolean editable = memberStatus == 1 && !creator;
		final CheckBox managerBox = (CheckBox) view.findViewById(R.id.cb_member_manager);
		managerBox.setVisibility(editable ? View.VISIBLE : View.GONE);
		// Set before the click listener below, and setChecked does not fire click listeners, so
		// binding never reports a change; only a tap does.
		managerBox.setChecked(member.getMana_statu() == 2);
		managerBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read inside onClick, after the tap has toggled the box, so it passes the new
				// checked state.
				listener.onManagerChecked(v, position, managerBox.isChecked());
			}
		});
		// Delete is offered under the same rule as the manager box.
		View delete = view.findViewById(R.id.iv_member_delete);
		delete.setVisibility(editable ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMemberDelete(v, position);
			}
		});
	}
}
