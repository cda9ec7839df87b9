/*
 * Settings screen with four on/off service switches: pressure, glucose, sports and sleep. Each is
 * stored per user as a boolean, with the user id prepended to the key, and defaults to on. Each
 * switch is given one decimal digit (1, 10, 100, 1000) and the starting value is kept in
 * enabledFlags and initialFlags. SwitchChangeListener saves each change at once and moves
 * initialFlags. Leaving through the title or back returns RESULT_OK when the two differ and
 * RESULT_CANCELED when the net change is zero.
 */
package net.tortavia.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zc.molihealth.R;

import net.velsaro.app.widget.Draw_SwitchButton;

public class AddService extends BaseActivity {

    private Draw_SwitchButton sleepSwitch;
    private Draw_SwitchButton sportsSwitch;
    private Draw_SwitchButton glucoseSwitch;
    private Draw_SwitchButton pressureSwitch;
    private Draw_SwitchButton.OnChangeListener switchListener;
    int userId;
    SharedPreferences prefs;
    private int enabledFlags = 0;
    int initialFlags = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_service);

        // A missing "userid" extra gives 0, so the keys become "0service_pressure_on" and so on.
        userId = getIntent().getIntExtra("userid",0);
        prefs = getSharedPreferences("user_data",MODE_PRIVATE);

        pressureSwitch = (Draw_SwitchButton) findViewById(R.id.service_sb_pressure);
        glucoseSwitch = (Draw_SwitchButton) findViewById(R.id.service_sb_glucose);
        sportsSwitch = (Draw_SwitchButton) findViewById(R.id.service_sb_sports);
        sleepSwitch = (Draw_SwitchButton) findViewById(R.id.service_sb_sleep);

        // 每个开关占一位十进制数，用于判断开关是否有改动
        boolean pressOn = prefs.getBoolean(userId + "service_pressure_on", true);
        // With every switch on, the sum is 1111; with only glucose and sleep on, it is 1010.
        if(pressOn) enabledFlags += 1;
        pressureSwitch.setSwitch(pressOn);

        boolean glucoseOn = prefs.getBoolean(userId + "service_glucose_on", true);
        if(glucoseOn) enabledFlags += 10;
        glucoseSwitch.setSwitch(glucoseOn);

        boolean sportsOn = prefs.getBoolean(userId + "service_sports_on", true);
        if(sportsOn) enabledFlags += 100;
        sportsSwitch.setSwitch(sportsOn);

        boolean sleepOn = prefs.getBoolean(userId + "service_sleep_on", true);
        if(sleepOn) enabledFlags += 1000;
        sleepSwitch.setSwitch(sleepOn);

        initialFlags = enabledFlags;
        // Listeners are attached after the saved states are applied, so setting the initial
        // positions does not write preferences or change the flags.
        switchListener = new SwitchChangeListener(this);
        pressureSwitch.setOnChangeListener(switchListener);
        glucoseSwitch.setOnChangeListener(switchListener);
        sportsSwitch.setOnChangeListener(switchListener);
        sleepSwitch.setOnChangeListener(switchListener);
    }

    public void onClick(View view){

        switch (view.getId()){

            case R.id.service_tv_title:
                // Turning sleep off moves initialFlags from 1111 to 111, which no longer matches,
                // so RESULT_OK is returned; turning it back on restores 1111 and gives
                // RESULT_CANCELED.
                if(enabledFlags == initialFlags) setResult(RESULT_CANCELED);
                else setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(enabledFlags == initialFlags) setResult(RESULT_CANCELED);
                else setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
