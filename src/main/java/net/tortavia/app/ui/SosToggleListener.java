/*
 * Keeps SettingsMsg.sosSetting and the sos_Toogle preference in step each time the switch changes.
 */
package net.tortavia.app.ui;

import android.widget.CompoundButton;

/**
 * 打勾存 0, 否则存 1 (sos_Toogle)
 */
class SosToggleListener implements CompoundButton.OnCheckedChangeListener {

	private final SettingsMsg owner;

	SosToggleListener(SettingsMsg activity) {
		this.owner = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.sosSetting = isChecked ? 0 : 1;
		// commit writes the preference synchronously before the callback returns.
		owner.prefs.edit().putInt("sos_Toogle", owner.sosSetting).commit();
	}
}
