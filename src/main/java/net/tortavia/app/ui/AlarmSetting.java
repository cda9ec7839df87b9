/*
 * Edits one alarm passed in as an int array and returns the same array as the RESULT_OK extra
 * named settings. Index 0 is on/off, 1 and 2 are hour and minute, 3 is the repeat in minutes, and
 * 4 to 10 hold one flag per weekday box, so the array needs at least 11 entries. The switch,
 * weekday boxes, time dialog and repeat picker write straight into the array; a tap on the title
 * or the back key returns it.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zc.molihealth.R;

import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.Draw_SwitchButton;

public class AlarmSetting extends BaseActivity {
	private Draw_SwitchButton alarmSwitch;
	private CheckBox[] weekdayBoxes;
	private CheckBox.OnCheckedChangeListener weekdayListener;
	TextView statusText, timeText, repeatText;
	int[] settings; // sent in, return modified
	/**
	 * Picker labels for indices 0 to 13; onClick maps between these indices and the minute value
	 * in settings[3].
	 */
	String[] repeatLabels = { "1", "2", "3", "4", "5", "10", "15", "20", "25",
			"30", "35", "40", "50", "60" };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		settings = this.getIntent().getIntArrayExtra("settings");
		alarmSwitch = (Draw_SwitchButton) findViewById(R.id.alarm_sb_switch);
		statusText = (TextView) findViewById(R.id.alarm_tv_status);
		timeText = (TextView) findViewById(R.id.alarm_tv_time);
		repeatText = (TextView) findViewById(R.id.alarm_tv_repeat);
		findViewById(R.id.alarm_ll_repeat).setVisibility(View.GONE);

		weekdayBoxes = new CheckBox[7];
		weekdayBoxes[0] = (CheckBox) findViewById(R.id.alarm_cb_weekday0);
		weekdayBoxes[1] = (CheckBox) findViewById(R.id.alarm_cb_weekday1);
		weekdayBoxes[2] = (CheckBox) findViewById(R.id.alarm_cb_weekday2);
		weekdayBoxes[3] = (CheckBox) findViewById(R.id.alarm_cb_weekday3);
		weekdayBoxes[4] = (CheckBox) findViewById(R.id.alarm_cb_weekday4);
		weekdayBoxes[5] = (CheckBox) findViewById(R.id.alarm_cb_weekday5);
		weekdayBoxes[6] = (CheckBox) findViewById(R.id.alarm_cb_weekday6);

		if (settings[0] == 0) {
			alarmSwitch.setSwitch(false);
			statusText.setText("关闭");
		} else {
			alarmSwitch.setSwitch(true);
			statusText.setText("打开");
		}
		timeText.setText(ToastUtils.formatTime(settings[1], settings[2]));
		repeatText.setText(settings[3] + "分钟");
		
		// Weekday box i reads settings[i + 4], and any nonzero value counts as checked.
		for (int i = 0; i < weekdayBoxes.length; i++)
		{
			if (settings[i + 4] == 0) 
				weekdayBoxes[i].setChecked(false);
			else
				weekdayBoxes[i].setChecked(true);
		}

		weekdayListener = new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {				
				if (buttonView == weekdayBoxes[0]) {
					settings[4] = isChecked ? 1 : 0;
				} else if (buttonView == weekdayBoxes[1]) {
					settings[5] = isChecked ? 1 : 0;
				} else if (buttonView == weekdayBoxes[2]) {
					settings[6] = isChecked ? 1 : 0;
				} else if (buttonView == weekdayBoxes[3]) {
					settings[7] = isChecked ? 1 : 0;
				} else if (buttonView == weekdayBoxes[4]) {
					settings[8] = isChecked ? 1 : 0;
				} else if (buttonView == weekdayBoxes[5]) {
					settings[9] = isChecked ? 1 : 0;
				} else if (buttonView == weekdayBoxes[6]) {
					settings[10] = isChecked ? 1 : 0;
				}
			}
		};
		// The listeners are attached only after the initial setChecked calls, so loading the array
		// does not write back into it.
		for (int i = 0; i < weekdayBoxes.length; i++) {
			weekdayBoxes[i].setOnCheckedChangeListener(weekdayListener);
		}
		alarmSwitch.setOnChangeListener(new Draw_SwitchButton.OnChangeListener() {
			
			@Override
			public void onSwitchChanged(Draw_SwitchButton switchButton, boolean open) {
				settings[0] = open ? 1 : 0;
				if (open) {
					statusText.setText("打开");				
				} else {
					statusText.setText("关闭");
				}
			}
		});
		
	}

	/**
	 * Handles taps on the title, time and repeat views; a tap on the title returns the array the
	 * same way back does.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.alarm_tv_title: 
			Intent intent = new Intent();
			intent.putExtra("settings", settings);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case R.id.alarm_ll_time:
			// The dialog opens in 24-hour mode on the stored hour and minute.
			TimePickerDialog timePicker = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker arg0, int arg1,
							int arg2) {
						settings[1] = arg1; // hour
						settings[2] = arg2; // minute
						timeText.setText(ToastUtils.formatTime(settings[1], settings[2]));
					}
				}, settings[1], settings[2], true);
			timePicker.setCancelable(true);
			timePicker.setCanceledOnTouchOutside(true);
			timePicker.show();
			break;
			
		case R.id.alarm_ll_repeat:
			NumberPicker picker = new NumberPicker(this) ;
			picker.setFormatter(new NumberPicker.Formatter()
			{	
				@Override
				public String format(int value)
				{
					return repeatLabels[value];
					
				} 
			});
			picker.setWrapSelectorWheel(false);
			picker.setMinValue(0);
			picker.setMaxValue(repeatLabels.length -1);
			picker.setDisplayedValues(repeatLabels);
			picker.setFocusable(false);
			
			// Stored minutes map to a picker index: 1 to 5 give 0 to 4, values up to 40 give
			// value/5+3 (10 gives 5, 40 gives 11), and values up to 60 give value/10+7 capped at
			// 13 (50 gives 12). A value between labels lands on an earlier label, so 7 gives index
			// 4, shown as 5; above 60 the picker stays at index 0.
			if (settings[3] <= 5)
				picker.setValue(settings[3] - 1 <= 0 ? 0 : settings[3] -1);
			else if (settings[3] <= 40)
				picker.setValue(settings[3]/5 + 3);
			else if (settings[3] <= 60)
				picker.setValue(settings[3]/10 + 7 <= repeatLabels.length -1 ? settings[3]/10 + 7 : repeatLabels.length -1);
			
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
			{
				// Indices 12 and 13 map back to 50 and 60 minutes. The value is stored on each
				// change, since the dialog has no confirm button.
				@Override
				public void onValueChange(NumberPicker picker, int previous, int current) 
				{
					// Indices 0–4 map back to 1–5 minutes and indices 5–11 to 10–40 minutes.
					if (current <= 4)
						settings[3] = current + 1;
					else if (current <= 11)
						settings[3] = (current - 3)*5;
					else if (current <= 13)
						settings[3] = (current - 7)*10;
				}
			}) ;
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.sports_target)
			.setView(picker).setCancelable(true)
			.create() ;
			dialog.show() ;
			
			break;	
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back always finishes with RESULT_OK and the current settings.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent();
				intent.putExtra("settings", settings);
				setResult(RESULT_OK, intent);
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
