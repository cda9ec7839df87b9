package net.tortavia.custom.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.callback.FamilyPopupListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 切换家人圈的弹窗: 列出我的家人圈 (getMyFamilyCircle 的 familycircleArr), 选中的交给 FamilyPopupListener
 */
public class FamilyPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private final Activity activity;
	private final List<String> names = new ArrayList<String>();
	private final List<Integer> ids = new ArrayList<Integer>();
	private ArrayAdapter<String> adapter;
	private FamilyPopupListener listener;

	public FamilyPopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void init() {
		ListView listView = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(0xFFFFFFFF);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void setListener(FamilyPopupListener listener) {
		this.listener = listener;
	}

	/** 列出回应中的家人圈; 当前的家人圈 (familyId) 不列出 */
	public void setData(JSONObject response, int familyId, int type) {
		names.clear();
		ids.clear();
		JSONArray array = response.optJSONArray("familycircleArr");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject family = array.optJSONObject(i);
			if (family != null && family.optInt("fs_id") != familyId) {
				ids.add(family.optInt("fs_id"));
				names.add(family.optString("fs_name"));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (listener != null) {
			listener.onFamilySelected(view, ids.get(position), names.get(position));
		}
	}
}
