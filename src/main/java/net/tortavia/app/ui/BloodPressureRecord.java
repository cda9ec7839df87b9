/*
 * Form for entering one blood pressure record: systolic and diastolic pressure, pulse, and a date
 * and time picked through dialogs that start at the moment the screen opened. Submitting first
 * runs validateInput, which fills sbp, dbp and heartRate and rejects any moment later than that
 * start. submitRecord then starts a SubmitRecordTask thread, and SubmitRecordParams reads those
 * fields and year through minute from this activity, so validation must come first. RecordHandler
 * is given the progress bar and the submit button. The title and the back key both finish with
 * RESULT_CANCELED.
 */
package net.tortavia.app.ui;

import android.widget.DatePicker;
import android.widget.TimePicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

public class BloodPressureRecord extends BaseActivity {
	private EditText sbpInput;
	private EditText dbpInput;
	private EditText heartRateInput;
	TextView submitButton;
	TextView dateText;
	TextView timeText;
	ProgressBar progressBar;
	AppContext appContext;
	Handler handler;
	int sbp;
	int dbp;
	int heartRate;

	/**
	 * The date and time when onCreate ran, as year, month, day, hour and minute strings. They seed
	 * the pickers and serve as the upper bound in validateInput.
	 */
	private String[] dateParts;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm");
	int year;
	int month;
	int day;
	int hour;
	int minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		setContentView(R.layout.blood_pressure_input);

		sbpInput = (EditText) findViewById(R.id.pressure_input_et_sbp);
		dbpInput = (EditText) findViewById(R.id.pressure_input_et_dbp);
		heartRateInput = (EditText) findViewById(R.id.pressure_input_et_hr);

		submitButton = (TextView) findViewById(R.id.pressure_input_tv_submit);
		dateText = (TextView) findViewById(R.id.pressure_input_tv_date);
		timeText = (TextView) findViewById(R.id.pressure_input_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.pressure_input_progress);

		// The pattern yyyy-MM-dd-HH-mm splits on '-' into exactly five numbers. Month stays
		// 1-based, so it is shifted for DatePickerDialog below.
		dateParts = dateFormat.format(new Date(new Date().getTime())).split("-");
		year = Integer.parseInt(dateParts[0]);
		month = Integer.parseInt(dateParts[1]);
		day = Integer.parseInt(dateParts[2]);
		hour = Integer.parseInt(dateParts[3]);
		minute = Integer.parseInt(dateParts[4]);

		dateText.setText(ToastUtils.formatDate(year, month, day));
		timeText.setText(ToastUtils.formatTime(hour, minute));

		// Created after the views are found, because RecordHandler's constructor reads progressBar
		// and submitButton.
		handler = new RecordHandler(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pressure_input_tv_title:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.pressure_input_tv_submit:
			if (validateInput()) {
				// Disabled before the request so repeated taps do not start a second submission;
				// submitRecord enables it again when no family member is selected.
				submitButton.setClickable(false);
				submitRecord();
			}
			break;
		case R.id.pressure_input_ll_sbp:
			sbpInput.requestFocus();
			break;
		case R.id.pressure_input_ll_dbp:
			dbpInput.requestFocus();
			break;
		case R.id.pressure_input_ll_hr:
			heartRateInput.requestFocus();
			break;
		case R.id.pressure_input_ll_date:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new RecordDateSetListener(this), year, month - 1, day);
			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			datePickerDialog.show();
			break;
		case R.id.pressure_input_ll_time:
			TimePickerDialog timePickerDialog = new TimePickerDialog(this,
					new RecordTimeSetListener(this), hour, minute, true);
			timePickerDialog.setCancelable(true);
			timePickerDialog.setCanceledOnTouchOutside(true);
			timePickerDialog.show();
			break;
		}
	}

	public void submitRecord() {
		// The request needs the family member's id, so without one no thread starts and the
		// progress bar stays hidden.
		if (IndexActivity.familyMember != null) {
			new Thread(new SubmitRecordTask(this)).start();
			progressBar.setVisibility(View.VISIBLE);
		} else {
			submitButton.setClickable(true);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and returns false.
	 * sbp, dbp and heartRate are assigned as a side effect and later read by SubmitRecordParams.
	 */
	public boolean validateInput() {
		String tempString = sbpInput.getText().toString().trim();
		if (StringUtils.isEmpty(tempString)) {
			ToastUtils.showTextToast(this, "请输入收缩压");
			return false;
		}
		try {
			sbp = Integer.parseInt(tempString);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			ToastUtils.showTextToast(this, "收缩压数据格式有误");
			return false;
		}
		// Accepts 1 to 500; zero, negatives and anything above 500 fail.
		if (sbp <= 0 || sbp > 500) {
			ToastUtils.showTextToast(this, "收缩压不在正常范围");
			return false;
		}

		tempString = dbpInput.getText().toString().trim();
		if (StringUtils.isEmpty(tempString)) {
			ToastUtils.showTextToast(this, "请输入舒张压");
			return false;
		}
		try {
			dbp = Integer.parseInt(tempString);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			ToastUtils.showTextToast(this, "舒张压数据格式有误");
			return false;
		}
		if (dbp <= 0 || dbp > 400) {
			ToastUtils.showTextToast(this, "舒张压不在正常范围");
			return false;
		}

		// Diastolic must be strictly below systolic: 80 over 80 fails, while 120 over 80 passes.
		if (dbp >= sbp) {
			ToastUtils.showTextToast(this, "舒张压应该小于收缩压");
			return false;
		}

		tempString = heartRateInput.getText().toString().trim();
		if (StringUtils.isEmpty(tempString)) {
			ToastUtils.showTextToast(this, "请输入心率");
			return false;
		}
		try {
			heartRate = Integer.parseInt(tempString);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			ToastUtils.showTextToast(this, "心率数据格式有误");
			return false;
		}
		// Pulse accepts 1 to 250.
		if (heartRate <= 0 || heartRate > 250) {
			ToastUtils.showTextToast(this, "心率不在正常范围");
			return false;
		}

		// the chosen date and time must not lie in the future
		if (year > Integer.parseInt(dateParts[0])) {
			// Each branch reaches a smaller field only when all larger ones are equal, so the
			// chain compares year, month, day, hour and minute in that order against dateParts.
			ToastUtils.showTextToast(this, "日期不能超过今天");
			return false;
		} else if (year == Integer.parseInt(dateParts[0])
				&& month > Integer.parseInt(dateParts[1])) {
			ToastUtils.showTextToast(this, "日期不能超过今天");
			return false;
		} else if (year == Integer.parseInt(dateParts[0])
				&& month == Integer.parseInt(dateParts[1])
				&& day > Integer.parseInt(dateParts[2])) {
			ToastUtils.showTextToast(this, "日期不能超过今天");
			return false;
		} else if (year == Integer.parseInt(dateParts[0])
				&& month == Integer.parseInt(dateParts[1])
				&& day == Integer.parseInt(dateParts[2])
				&& hour > Integer.parseInt(dateParts[3])) {
			// Same date with a later hour is reported as a time error rather than a date error.
			ToastUtils.showTextToast(this, "时间不能超过现在");
			return false;
		} else if (year == Integer.parseInt(dateParts[0])
				&& month == Integer.parseInt(dateParts[1])
				&& day == Integer.parseInt(dateParts[2])
				&& hour == Integer.parseInt(dateParts[3])
				&& minute > Integer.parseInt(dateParts[4])) {
			ToastUtils.showTextToast(this, "时间不能超过现在");
			return false;
		}

		// An equal minute passes. Since dateParts is fixed in onCreate, a form left open keeps
		// that earlier moment as its limit.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back behaves like the title button, and returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	static class RecordHandler extends SavedHandler {
		RecordHandler(BloodPressureRecord activity) {
			super(activity, activity.progressBar, activity.submitButton);
		}
	}

	static class RecordDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final BloodPressureRecord activity;

		RecordDateSetListener(BloodPressureRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is 0-based, so 1 is added to keep month 1-based like dateParts.
			activity.year = year;
			activity.month = monthOfYear + 1;
			activity.day = dayOfMonth;
			activity.dateText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
		}
	}

	static class RecordTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		private final BloodPressureRecord activity;

		RecordTimeSetListener(BloodPressureRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// hourOfDay runs 0 to 23, matching the HH part of dateParts.
			activity.hour = hourOfDay;
			activity.minute = minute;
			activity.timeText.setText(ToastUtils.formatTime(hourOfDay, minute));
		}
	}
}
