/*
 * A focusable popup whose rows are rebuilt on each setData call; init must run before setData
 * because it creates the container. Family rows and the create row carry a JSONObject tag, and the
 * two menu rows carry an Integer tag. onClick uses the tag's type to call either onFamilySelected
 * or onPopupItemClick.
 */
package net.tortavia.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.listener.OnFamilyPopupListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭圈选择弹窗: 用户的各家庭圈 (当前的一个选中), "创建新家庭", 以及系统消息、发表动态两项
 */
public class FamilyPopupWindow extends PopupWindow implements View.OnClickListener {

	private final Context context;
	private LinearLayout container;
	private OnFamilyPopupListener listener;

	public FamilyPopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void init() {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.color.white);
		setContentView(container);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setOnFamilyPopupListener(OnFamilyPopupListener listener) {
		this.listener = listener;
	}

	/**
	 * json 的 familycircleArr 为用户的家庭圈 (fs_id, fs_name); type 0 时再加"创建新家庭"与两项菜单
	 */
	public void setData(JSONObject json, int currentFsId, int type) {
		// Old rows are removed first, so repeated calls do not stack entries.
		container.removeAllViews();
		JSONArray families = json.optJSONArray("familycircleArr");
		// A missing array leaves no family rows; with type 0 the three fixed rows are still added.
		for (int i = 0; families != null && i < families.length(); i++) {
			JSONObject family = families.optJSONObject(i);
			TextView item = addItem(family.optString("fs_name"), family);
			// Only the row whose fs_id equals currentFsId is marked selected.
			item.setSelected(family.optInt("fs_id") == currentFsId);
		}
		if (type == 0) {
			// An empty JSONObject has no fs_id, so choosing this row reports -1 and an empty name.
			addItem("创建新家庭", new JSONObject());
			addItem("系统消息", 1);
			addItem("发表动态", 2);
		}
	}

	private TextView addItem(String text, Object tag) {
		TextView item = new TextView(context);
		item.setId(R.id.family_popup_item);
		// 12 dp converted by hand: density 2 gives 24 px of padding.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(context.getResources().getColor(R.color.black_3));
		item.setText(text);
		item.setTag(tag);
		item.setOnClickListener(this);
		container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			listener.onPopupItemClick(v, (Integer) tag);
		} else {
			JSONObject family = (JSONObject) tag;
			// Only family rows dismiss the popup before notifying; the Integer menu rows leave
			// closing to the listener.
			dismiss();
			listener.onFamilySelected(v, family.optInt("fs_id", -1), family.optString("fs_name"));
		}
	}

	/** A screen that only picks a family circle */
	public void setListener(net.tortavia.app.callback.FamilyPopupListener listener) {
		// Passes the callback listener to setOnFamilyPopupListener, so the listener type must be
		// usable as an OnFamilyPopupListener.
		setOnFamilyPopupListener(listener);
	}
}
