/*
 * Clears AddFamilyMember's contactWindow when the relationship popup closes, so a new popup can be
 * built on the next open.
 */
package net.tortavia.app.ui;

import android.widget.PopupWindow;

public class ContactDismissCallback implements PopupWindow.OnDismissListener {

	private final AddFamilyMember owner;

	public ContactDismissCallback(final AddFamilyMember activity) {
		this.owner = activity;
	}

	@Override
	public void onDismiss() {
		this.owner.contactWindow = null;
	}
}
