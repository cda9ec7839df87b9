/*
 * Handles a tap in the relationship popup: it writes the chosen item's string form into the
 * relationship field and closes the popup. It must read contactWindow before dismissing, because
 * the dismiss callback then sets that field to null.
 */
package net.tortavia.app.ui;

import android.view.View;
import android.widget.AdapterView;

public class ContactPickCallback implements AdapterView.OnItemClickListener {

	private final AddFamilyMember owner;

	public ContactPickCallback(final AddFamilyMember activity) {
		this.owner = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.owner.relationEdit.setText(String.valueOf(parent.getItemAtPosition(position)));
		this.owner.contactWindow.dismiss();
	}
}
