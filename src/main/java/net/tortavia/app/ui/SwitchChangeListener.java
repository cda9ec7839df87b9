/*
 * Saves each change of an AddService switch and records it in the owner's flags. The switch id is
 * mapped to its preference key and decimal digit; the boolean is committed under the user id plus
 * that key. The digit is then added when the switch turns on and subtracted when it turns off, so
 * the owner can compare totals on exit.
 */
package net.tortavia.app.ui;

import android.content.SharedPreferences;

import com.zc.molihealth.R;

import net.velsaro.app.widget.Draw_SwitchButton;

public class SwitchChangeListener implements Draw_SwitchButton.OnChangeListener {


    private final AddService owner;

    public SwitchChangeListener(AddService addService) {

        owner = addService;
    }

    @Override
    public void onSwitchChanged(final Draw_SwitchButton button, final boolean on) {
        String key;
        int flag;
        int id = button.getId();
        if (id == R.id.service_sb_pressure) {
            key = "service_pressure_on";
            flag = 1;
        } else if (id == R.id.service_sb_glucose) {
            key = "service_glucose_on";
            flag = 10;
        } else if (id == R.id.service_sb_sports) {
            key = "service_sports_on";
            flag = 100;
        } else if (id == R.id.service_sb_sleep) {
            key = "service_sleep_on";
            flag = 1000;
        } else {
            // A view with any other id is ignored: nothing is written and the flags stay the same.
            return;
        }

        SharedPreferences.Editor edit = owner.prefs.edit();
        edit.putBoolean(owner.userId + key, on);
        // commit writes synchronously, so the new value is stored before the flag update and
        // before the user can leave.
        edit.commit();

        // 与 enabledFlags 不同即表示开关有改动
        owner.initialFlags += on ? flag : -flag;
    }
}
