/*
 * Keeps AddFamilyMember's isUseApp in step with its toggle: 1 when checked and 0 when unchecked.
 * That value is sent as the "isuseapp" invite parameter.
 */
package net.tortavia.app.ui;

import android.widget.CompoundButton;

public class CheckChangeListener implements  CompoundButton.OnCheckedChangeListener {

	private final AddFamilyMember owner;

	public CheckChangeListener(final AddFamilyMember activity) {
		owner = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		owner.isUseApp = isChecked ? 1 : 0;
	}

}
