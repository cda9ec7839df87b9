/*
 * Saves the toggle state for SettingsMsg: checked becomes 0, unchecked 1, kept in healthSetting
 * and written to prefs under health_Toogle.
 */
package net.tortavia.app.ui;

import android.widget.CompoundButton;

/**
 * 打勾存 0, 否则存 1 (health_Toogle)
 */
class HealthToggleListener implements CompoundButton.OnCheckedChangeListener {

	private final SettingsMsg owner;

	HealthToggleListener(SettingsMsg activity) {
		this.owner = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.healthSetting = isChecked ? 0 : 1;
		// commit writes the preference synchronously on the calling thread.
		owner.prefs.edit().putInt("health_Toogle", owner.healthSetting).commit();
	}
}
