/*
 * Copies the picked item into the relation field, using String.valueOf so a null item becomes the
 * text "null", then dismisses the picker popup, which does not close on its own.
 */
package net.tortavia.app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选中的关系填入输入框
 */
class ContactPickListener implements AdapterView.OnItemClickListener {

	private final EmergencyContactActivity owner;

	ContactPickListener(EmergencyContactActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.relationInput.setText(String.valueOf(parent.getItemAtPosition(position)));
		owner.contactPopup.dismiss();
	}
}
