/*
 * Lists the user's family circles in the shared task_list_item layout. bindView puts each circle's
 * name in the title line and "圈号 " followed by its id in the summary line.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 我的家人圈: 每个圈的名字
 */
public class FamilyManagerAdapter extends BaseListAdapter<MyFamilyInfo> {

	public FamilyManagerAdapter(Context context, List<MyFamilyInfo> families) {
		super(context, R.layout.task_list_item, families);
	}

	/**
	 * Example: a circle with id 1024 gets the summary 圈号 1024.
	 */
	@Override
	protected void bindView(View view, int position, MyFamilyInfo family) {
		((TextView) view.findViewById(R.id.item_title)).setText(family.getFamily_fsName());
		((TextView) view.findViewById(R.id.item_summary)).setText("圈号 " + family.getFamily_faId());
	}
}
