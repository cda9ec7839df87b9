/*
 * Builds a popup whose content is a white ListView with one plain text row per given string, sized
 * to the full width and its own height. Item clicks go straight to the caller's listener, and
 * closing the popup reports to the dismiss listener.
 */
package net.tortavia.app.contact;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 从底部弹出的选择列表 (如与联系人的关系)
 */
public class ContactPickerPopup extends PopupWindow {

	public ContactPickerPopup(Activity activity, AdapterView.OnItemClickListener itemListener, List<String> items,
			PopupWindow.OnDismissListener dismissListener) {
		super(activity);
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		// Picking a row does not close the popup; the item listener has to call dismiss, as
		// ContactPickListener does.
		listView.setOnItemClickListener(itemListener);
		listView.setBackgroundColor(0xFFFFFFFF);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable set, lets a touch
		// outside the popup or the back key dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOnDismissListener(dismissListener);
	}
}
