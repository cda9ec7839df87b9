/*
 * Pairs each member-row callback with a second name, and each of the two defaults forwards to the
 * other with the arguments unchanged, giving six pairs. Whichever name the adapter calls, an
 * override of either member of the pair receives the call. If neither member of a pair is
 * overridden, the two defaults call each other until the stack overflows, so each pair in use
 * needs one override.
 */
package net.tortavia.app.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 成员/联系人列表条目的点击回调. 联系人列表 (EditMyProfile) 与家人圈成员列表 (MyFamilySettingActivity)
 * 各用一套名字: 每个名字的默认实现转给另一套中对应的名字, 实现者覆写其中一套.
 */
public interface MemberItemListener {

	/**
	 * Pairs with the six-argument onItemClick, where the final id arrives as type.
	 */
	default void onContactClick(View view, int position, TextView relationText, TextView nameText, TextView phoneText, int id) {
		onItemClick(view, position, relationText, nameText, phoneText, id);
	}

	default void onContactIconClick(View view, int position, TextView relationText, TextView nameText, TextView phoneText,
			ImageView icon, int id) {
		onItemImageClick(view, position, relationText, nameText, phoneText, icon, id);
	}

	default void onItemCheckedChanged(View view, int position, boolean checked) {
		onManagerChecked(view, position, checked);
	}

	/**
	 * Pairs with onMemberDelete; this two-argument overload is separate from the six-argument
	 * onItemClick.
	 */
	default void onItemClick(View view, int position) {
		onMemberDelete(view, position);
	}

	/**
	 * Pairs with onPositiveClick, where text arrives as familyId and position arrives as joinId.
	 */
	default void onTextItemClick(View view, String text, TextView textView, int position) {
		onPositiveClick(view, text, textView, position);
	}

	/**
	 * Pairs with onNegativeClick, which receives the same mapping of text to familyId and position
	 * to joinId.
	 */
	default void onTextItemAction(View view, String text, TextView textView, int position) {
		onNegativeClick(view, text, textView, position);
	}

	default void onItemClick(View view, int position, TextView firstView, TextView secondView, TextView thirdView, int type) {
		onContactClick(view, position, firstView, secondView, thirdView, type);
	}

	default void onItemImageClick(View view, int position, TextView firstView, TextView secondView, TextView thirdView,
			ImageView imageView, int type) {
		onContactIconClick(view, position, firstView, secondView, thirdView, imageView, type);
	}

	/** 成员的管理员开关 */
	default void onManagerChecked(View view, int position, boolean checked) {
		onItemCheckedChanged(view, position, checked);
	}

	default void onMemberDelete(View view, int position) {
		onItemClick(view, position);
	}

	/** 邀请/申请条目的左按钮 (重发 / 同意) */
	default void onPositiveClick(View view, String familyId, TextView buttonView, int joinId) {
		onTextItemClick(view, familyId, buttonView, joinId);
	}

	/** 邀请/申请条目的右按钮 (取消 / 拒绝) */
	default void onNegativeClick(View view, String familyId, TextView buttonView, int joinId) {
		onTextItemAction(view, familyId, buttonView, joinId);
	}
}
