/*
 * Form for entering one glucose reading with its date and time period. onCreate fills year, month
 * and day from today and keeps today's parts as the upper bound. The date and period dialogs
 * update those fields through RecordDateSetListener and RecordTimeItemListener. Submitting first
 * runs validateInput, which also stores the parsed number in glucoseValue, then disables the
 * submit view and starts RecordSubmitter on a new thread. GlucoseRecordParams reads these same
 * activity fields when it builds the request.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.widget.DatePicker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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

public class BloodGlucoseRecord extends BaseActivity {

	AppContext appContext;
	TextView dateView, timeView;
	TextView submitView;
	private EditText glucoseInput;
	ProgressBar progressBar;

	Handler handler;
	/**
	 * Today's year, month and day as strings, fixed at onCreate and compared against the chosen
	 * date.
	 */
	private String[] todayParts;

	int year;
	/**
	 * 1-based month, unlike the DatePicker's 0-based monthOfYear.
	 */
	int month;
	int day;
	/**
	 * Index into timeLabels (0..6), sent as timetype.
	 */
	int timeType;

	/**
	 * Set only by validateInput, so a submit relies on validation having run just before it.
	 */
	double glucoseValue;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	String[] timeLabels = { "", "", "", "", "",
			"", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.blood_glucose_input);

		/* 找相关控件 */
		timeView = (TextView) findViewById(R.id.glucose_input_tv_time);
		// Both the date view and the submit view are looked up here, before RecordHandler is
		// constructed, because its constructor reads progressBar and submitView.
		dateView = (TextView) findViewById(R.id.glucose_input_tv_date);
		submitView = (TextView) findViewById(R.id.glucose_input_tv_submit);
		glucoseInput = (EditText) findViewById(R.id.glucose_input_et_glucose);
		progressBar = (ProgressBar) findViewById(R.id.glucose_input_progress);

		/* 变量初始化 */
		Date curDate = new Date();
		long curTime = curDate.getTime();
		String today = dateFormat.format(new Date(curTime));
		todayParts = today.split("-");
		year = Integer.parseInt(todayParts[0]);
		month = Integer.parseInt(todayParts[1]);
		day = Integer.parseInt(todayParts[2]);
		timeType = 0;

		/* 更新界面 */
		timeView.setText(timeLabels[timeType]);
		// The dialog index is the period code itself, so the default 0 shows the first label.
		dateView.setText(ToastUtils.formatDate(year, month, day));

		/* 事件处理器 */
		handler = new RecordHandler(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.glucose_input_tv_title:
			// The title and the back key both finish with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.glucose_input_tv_submit:
			if (validateInput()) {
				// Submit is made unclickable before the thread starts, so a second tap cannot send
				// the reading twice.
				submitView.setClickable(false);
				submitRecord();
			}
			break;
		case R.id.glucose_input_ll_time:
			new AlertDialog.Builder(this).setCancelable(true)
					.setItems(timeLabels, new RecordTimeItemListener(this))
					.show();
			break;
		case R.id.glucose_input_ll_date:
			DatePickerDialog datePicker = new DatePickerDialog(this,
					new RecordDateSetListener(this), year, month - 1, day);
			datePicker.setCancelable(true);
			datePicker.setCanceledOnTouchOutside(true);
			datePicker.show();
			break;
		default:
			break;
		}
	}

	public void submitRecord() {
		new Thread(new RecordSubmitter(this)).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when the text parses as a number in (0, 20] and the chosen date is not
	 * after today. Each failure shows a message and returns false.
	 */
	public boolean validateInput() {
		boolean validate = false;
		String glucose = glucoseInput.getText().toString().trim();
		if (StringUtils.isEmpty(glucose)) {
			ToastUtils.showMessage(this, "");
		} else {
			try {
				glucoseValue = Double.parseDouble(glucose);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtils.showMessage(this, "");
				return validate;
			}
			// Bounds: 0 is refused, 20 is accepted, and 20.5 is refused.
			if (glucoseValue <= 0 || glucoseValue > 20) {
				ToastUtils.showMessage(this, "\u8840\u7cd6\u503c\u4e0d\u5728\u6b63\u5e38\u8303\u56f4");
			} else {
				// Year, then month, then day are compared with today. If today is day 10 of month
				// 3, day 28 of month 2 passes while day 11 of month 3 is refused.
				if (year > Integer.parseInt(todayParts[0])) {
					ToastUtils.showMessage(this, "\u65e5\u671f\u4e0d\u80fd\u8d85\u8fc7\u4eca\u5929");
				} else if (year == Integer.parseInt(todayParts[0])
						&& month > Integer.parseInt(todayParts[1])) {
					ToastUtils.showMessage(this, "\u65e5\u671f\u4e0d\u80fd\u8d85\u8fc7\u4eca\u5929");
				} else if (year == Integer.parseInt(todayParts[0])
						&& month == Integer.parseInt(todayParts[1])
						&& day > Integer.parseInt(todayParts[2])) {
					ToastUtils.showMessage(this, "\u65e5\u671f\u4e0d\u80fd\u8d85\u8fc7\u4eca\u5929");
				} else {
					validate = true;
				}
			}
		}
		return validate;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true after cancelling, so the default back handling does
		// not run.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes this screen's progress bar and submit view to SavedHandler.
	 */
	static class RecordHandler extends SavedHandler {
		RecordHandler(BloodGlucoseRecord activity) {
			super(activity, activity.progressBar, activity.submitView);
		}
	}

	/** 选测量的时段 (timetype) */
	static class RecordTimeItemListener implements DialogInterface.OnClickListener {
		private final BloodGlucoseRecord activity;

		RecordTimeItemListener(BloodGlucoseRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The chosen row is stored directly as the period code, matching the seven labels.
			activity.timeType = which;
			activity.timeView.setText(activity.timeLabels[which]);
		}
	}

	static class RecordDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final BloodGlucoseRecord activity;

		RecordDateSetListener(BloodGlucoseRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			activity.year = year;
			// monthOfYear is 0-based: picking the third month gives 2, which is stored as 3.
			activity.month = monthOfYear + 1;
			activity.day = dayOfMonth;
			activity.dateView.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
		}
	}
}
