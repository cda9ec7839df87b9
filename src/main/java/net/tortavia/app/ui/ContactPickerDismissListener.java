/*
 * Clears the activity's contactPopup field when the relation-picker popup closes, so the activity
 * holds no stale popup reference.
 */
package net.tortavia.app.ui;

import android.widget.PopupWindow;

/**
 * 关系选择弹窗关闭
 */
class ContactPickerDismissListener implements PopupWindow.OnDismissListener {

	private final EmergencyContactActivity owner;

	ContactPickerDismissListener(EmergencyContactActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onDismiss() {
		owner.contactPopup = null;
	}
}
