/*
 * One page of a paged grid, in family_info_item cells. Items are mixed objects and bindView tells
 * them apart by runtime type. A FamilyMemberBean shows its avatar and relation, a Map shows its
 * img resource and title, and a MoliServiceBean shows its image id and service name.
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
import net.tortavia.app.ui.bean.FamilyMemberBean;
import net.tortavia.app.ui.bean.MoliServiceBean;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 分页格子中的一页: 服务 (updateType 0: 图标与名称) 或家人 (updateType 1: 头像与称呼)
 */
public class MenuAdapter extends BaseListAdapter<Object> {

	private final ImageLoader imageLoader;

	public MenuAdapter(Context context, List<Object> items, int updateType) {
		super(context, R.layout.family_info_item, items);
		this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	/** 健康服务页的菜单: 每项的 title 与 img (图标资源 ID) */
	@SuppressWarnings("unchecked")
	public MenuAdapter(Context context, List<? extends java.util.Map<String, String>> items) {
		// The double cast lets a list of maps be used as List<Object>. Nothing is copied, and
		// bindView later recognises each element as a Map.
		this(context, (List<Object>) (List<?>) items, 0);
	}

	@Override
	protected void bindView(View view, int position, Object item) {
		// Both views come from family_info_item, the layout every item type shares.
		ImageView icon = (ImageView) view.findViewById(R.id.iv_info_head);
		TextView name = (TextView) view.findViewById(R.id.tv_info_name);
		// Family members are tested first; an object matching none of the three types leaves the
		// cell's views as they were.
		if (item instanceof FamilyMemberBean) {
			imageLoader.displayAvatar(((FamilyMemberBean) item).getHeadPic(), icon);
			name.setText(((FamilyMemberBean) item).getRelation());
		} else if (item instanceof java.util.Map) {
			java.util.Map<?, ?> map = (java.util.Map<?, ?>) item;
			// String.valueOf accepts an Integer or a String under img, e.g. either 2131230856 or
			// "2131230856" parses to the same id; a missing key becomes "null" and parseInt
			// throws.
			icon.setImageResource(Integer.parseInt(String.valueOf(map.get("img"))));
			name.setText(String.valueOf(map.get("title")));
		} else if (item instanceof MoliServiceBean) {
			icon.setImageResource(((MoliServiceBean) item).getImageId());
			name.setText(((MoliServiceBean) item).getService_name());
		}
	}
}
