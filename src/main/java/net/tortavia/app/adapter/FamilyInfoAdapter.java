/*
 * Fills the member avatar grid of a family circle, one family_info_item cell per member. bindView
 * sends fs_headpic to the shared ImageLoader for the head view and shows fs_nickName as the label.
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
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 家人圈成员的头像格子: 头像与昵称
 */
public class FamilyInfoAdapter extends BaseListAdapter<MyFamilyInfo> {

	/**
	 * One loader per adapter, seeded with the decoded user drawable and reused for every cell.
	 */
	private final ImageLoader imageLoader;

	public FamilyInfoAdapter(Context context, List<MyFamilyInfo> members) {
		super(context, R.layout.family_info_item, members);
		// Decoded once at construction so the bitmap work is not repeated per cell.
		this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	@Override
	protected void bindView(View view, int position, MyFamilyInfo member) {
		imageLoader.displayAvatar(member.getFs_headpic(), (ImageView) view.findViewById(R.id.iv_info_head));
		((TextView) view.findViewById(R.id.tv_info_name)).setText(member.getFs_nickName());
	}
}
