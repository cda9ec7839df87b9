/*
 * Keeps SettingsMsg.systemSetting and the system_Toogle preference in step on every change; commit
 * writes synchronously before returning.
 */
package net.tortavia.app.ui;

import android.widget.CompoundButton;

/**
 * 打勾存 0, 否则存 1 (system_Toogle)
 */
class SystemToggleListener implements CompoundButton.OnCheckedChangeListener {

	private final SettingsMsg owner;

	SystemToggleListener(SettingsMsg activity) {
		this.owner = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.systemSetting = isChecked ? 0 : 1;
		owner.prefs.edit().putInt("system_Toogle", owner.systemSetting).commit();
	}
}
