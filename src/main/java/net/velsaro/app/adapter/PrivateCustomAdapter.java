/*
 * Lists private custom reminders as title, summary and time. Row building comes from
 * BaseListAdapter with the guanai_list_item layout.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.bean.PrivateCustom;

/**
 * 关爱提醒 (私人定制) 列表: 标题与时间; 条目视图的 tag 为它的 PrivateCustom
 */
public class PrivateCustomAdapter extends BaseListAdapter<PrivateCustom> {

	public PrivateCustomAdapter(Context context, List<PrivateCustom> customs) {
		super(context, R.layout.guanai_list_item, customs);
	}

	@Override
	protected void bindView(View view, int position, PrivateCustom custom) {
		// The row's tag holds the PrivateCustom, so click handlers can get the item back from the
		// view alone.
		view.setTag(custom);
		((TextView) view.findViewById(R.id.item_title)).setText(custom.getShopname());
		((TextView) view.findViewById(R.id.item_summary)).setText(custom.getJs());
		((TextView) view.findViewById(R.id.item_time)).setText(custom.getPaytime());
	}
}
