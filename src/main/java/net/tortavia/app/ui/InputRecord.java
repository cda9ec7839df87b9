/*
 * Form screen for entering one day's steps, distance and calories and sending them as a record.
 * onCreate splits today's date into dateParts and into the 1-based year, month and day fields, and
 * the date picker can change those fields later. Submit runs validateInput, which parses each box
 * into the int fields and checks their ranges and that the chosen date is not after today. Only
 * when that passes is the submit view disabled and UploadRecordTask started on a new thread.
 * SportDataParams reads the same fields from this activity, so they must be validated and set
 * before the upload starts.
 */
package net.tortavia.app.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

public class InputRecord extends BaseActivity {

	AppContext appContext;

	TextView submitView;

	/**
	 * Filled only by validateInput, so these fields hold the last parsed values; a failed
	 * validation can leave the earlier fields already updated.
	 */
	int steps;
	
	int distance;

	int calories;
	
	/**
	 * Month is 1-based here (3 for March), unlike DatePickerDialog; onClick converts it in both
	 * directions.
	 */
	int year;

	int month;

	int day;
	
	ProgressBar progressBar;

	Handler handler;

	private EditText stepsEdit;

	private EditText calorieEdit;
	
	private EditText distanceEdit;

	TextView dateView;

	/**
	 * Today's date as three strings, captured once in onCreate; validateInput compares against it,
	 * so "today" stays the day the screen opened.
	 */
	private String[] dateParts;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();

		setContentView(R.layout.sports_input);

		submitView = (TextView) findViewById(R.id.sports_input_tv_submit);

		dateView = (TextView) findViewById(R.id.sports_input_tv_date);

		stepsEdit = (EditText) findViewById(R.id.sports_input_et_steps);

		distanceEdit = (EditText) findViewById(R.id.sports_input_et_distance);

		calorieEdit = (EditText) findViewById(R.id.sports_input_et_calorie);

		progressBar = (ProgressBar) findViewById(R.id.sports_input_progress);

		// With the "yyyy-MM-dd" pattern the split gives three numeric parts, with the month
		// 1-based and zero-padded, which Integer.parseInt accepts.
		dateParts = dateFormat.format(new Date(new Date().getTime())).split("-");

		year = Integer.parseInt(dateParts[0]);

		month = Integer.parseInt(dateParts[1]);

		day = Integer.parseInt(dateParts[2]);

		dateView.setText(ToastUtils.formatDate(year, month, day));

		// This must come after progressBar and submitView are found, because the handler's
		// constructor passes both fields on and would otherwise get null.
		handler = new InputRecordHandler(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sports_input_tv_title:
			setResult(RESULT_CANCELED);
			finish();
			break;

		// The dialog opens on the stored date; the picker's month is 0-based, so month 3 is passed
		// as 2, and a chosen index 2 is stored back as 3.
		case R.id.sports_input_ll_date:
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int y, int m, int d) {
							InputRecord.this.year = y;
							InputRecord.this.month = m + 1;
							InputRecord.this.day = d;
							String date = ToastUtils.formatDate(y, m + 1, d);
							dateView.setText(date);
						}
					}, year, month - 1, day);
			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			datePickerDialog.show();
			break;

		case R.id.sports_input_tv_submit:
			if (validateInput()) {
				// Disabled before the upload starts so a second tap cannot start another upload;
				// this activity never makes it clickable again itself, and submitView is handed to
				// the handler.
				submitView.setClickable(false);
				uploadRecord();
			}
			break;

		}
	}

	public void uploadRecord() {
		new Thread(new UploadRecordTask(this)).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks steps, then distance, then calories, then the date; the first failure shows a toast
	 * and returns false. Accepted ranges are steps and distance 1 to 99999 and calories 1 to 1999.
	 * Text such as "12.5" fails parseInt and gets the format toast, while "-5" parses and then
	 * fails the range check.
	 */
	public boolean validateInput() {
		boolean result = false;
		
		String stepsStr = stepsEdit.getText().toString().trim();
		if (StringUtils.isEmpty(stepsStr)) {
			ToastUtils.showToast(this, "请输入步数");
			return false;
		} else {
			try {
				steps = Integer.parseInt(stepsStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtils.showToast(this, "步数数据格式有误");
				return result;
			}
			if (steps <= 0 || steps > 99999) {
				ToastUtils.showToast(this, "步数不在正常范围");
				return false;
			}
		}

		String distanceStr = distanceEdit.getText().toString().trim();
		if (StringUtils.isEmpty(distanceStr)) {
			ToastUtils.showToast(this, "请输入距离");
			return false;
		} else {
			try {
				distance = Integer.parseInt(distanceStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtils.showToast(this, "距离数据格式有误");
				return result;
			}
			if (distance <= 0 || distance > 99999) {
				ToastUtils.showToast(this, "距离不在正常范围");
				return false;
			}
		}
		

		String calorieStr = calorieEdit.getText().toString().trim();
		if (StringUtils.isEmpty(calorieStr)) {
			ToastUtils.showToast(this, "请输入热量");
			return false;
		} else {
			try {
				calories = Integer.parseInt(calorieStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtils.showToast(this, "热量数据格式有误");
				return result;
			}
			if (calories <= 0 || calories > 1999) {
				ToastUtils.showToast(this, "热量不在正常范围");
				return false;
			}
		}

		// Compares the year, then the month, then the day against today. An earlier year passes
		// whatever the month; with the same year and month, day 6 against today's 5 is rejected.
		if (year > Integer.parseInt(dateParts[0])) {
			ToastUtils.showToast(this, "日期不能超过今天");
			return result;
		} else if (year == Integer.parseInt(dateParts[0])) {
			if (month > Integer.parseInt(dateParts[1])) {
				ToastUtils.showToast(this, "日期不能超过今天");
				return result;
			} else if (month == Integer.parseInt(dateParts[1])) {
				if (day > Integer.parseInt(dateParts[2])) {
					ToastUtils.showToast(this, "日期不能超过今天");
					return result;
				}
			}
		}

		result = true;
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back cancels exactly as the title view does.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

		// Back is consumed here. Every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	static class InputRecordHandler extends SavedHandler {
		InputRecordHandler(InputRecord activity) {
			super(activity, activity.progressBar, activity.submitView);
		}
	}
}
