/*
 * Binds family members into family_info_item cells through BaseListAdapter. For each member,
 * bindView hands the head picture to the adapter's one ImageLoader for the avatar view and writes
 * the member's name beneath it.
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
import net.tortavia.app.ui.bean.FamilyMember;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 位置页的家人列表: 头像与名字
 */
public class FamilyAdapter extends BaseListAdapter<FamilyMember> {

	/**
	 * Built once per adapter and shared by every row, so each bind reuses the same loader and its
	 * seed bitmap.
	 */
	private final ImageLoader imageLoader;

	public FamilyAdapter(Context context, List<FamilyMember> members) {
		super(context, R.layout.family_info_item, members);
		// The user drawable is decoded once here rather than in bindView, which runs for each row
		// shown.
		this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	@Override
	protected void bindView(View view, int position, FamilyMember member) {
		imageLoader.displayAvatar(member.getHeadPic(), (ImageView) view.findViewById(R.id.iv_info_head));
		((TextView) view.findViewById(R.id.tv_info_name)).setText(member.getName());
	}
}
