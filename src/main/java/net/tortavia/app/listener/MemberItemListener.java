package net.tortavia.app.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 成员/联系人列表条目的点击回调
 */
public interface MemberItemListener {

	void onContactClick(View view, int position, TextView relationText, TextView nameText, TextView phoneText, int id);

	void onContactIconClick(View view, int position, TextView relationText, TextView nameText, TextView phoneText,
			ImageView icon, int id);

	void onItemCheckedChanged(View view, int position, boolean checked);

	void onItemClick(View view, int position);

	void onTextItemClick(View view, String text, TextView textView, int position);

	void onTextItemAction(View view, String text, TextView textView, int position);
}
