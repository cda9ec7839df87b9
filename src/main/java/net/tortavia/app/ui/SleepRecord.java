/*
 * Form for entering one sleep record: date, sleep time, wake time, a quality choice and effective
 * hours. onCreate fills every field with the current date and time and the second quality option.
 * Picker dialogs and their listener classes write the chosen values back into the activity's
 * fields and labels. The submit tap runs validateInput; only if it passes does the button disable
 * itself and SleepSubmitTask start on a new thread. SleepSubmitParams builds the request from
 * these same fields. SleepRecordHandler hands the progress bar and the submit button to
 * SavedHandler.
 */
package net.tortavia.app.ui;

import android.widget.DatePicker;
import android.widget.TimePicker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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

/**
 * 睡眠的录入页面，用于记录个人的睡眠状况
 */
public class SleepRecord extends BaseActivity {
	
	/* Application对象 */
	AppContext appContext;
	
	/* 在主线程中更新界面的Handler */
	Handler handler;
	
	/* 需要的界面组件 */
	TextView dateText;
	TextView submitButton;
	TextView sleepTimeText;
	TextView wakeTimeText;
	TextView qualityText;
	private EditText effectiveInput;
	ProgressBar progressBar;
	
	/**
	 * qualityIndex indexes this array, and the selected entry's text is what gets submitted.
	 */
	String[] qualityOptions = new String[]{"\u975e\u5e38\u597d", "\u6bd4\u8f83\u597d", "\u4e00\u822c", "\u4e0d\u597d"};
	/**
	 * Starts at 1, the second option.
	 */
	int qualityIndex;									// 用户选择的睡眠质量的索引值
	
	double effectiveHours;								// 用户输入的有效睡眠时间
	/**
	 * month is 1-based, while DatePickerDialog is zero-based, so it is shifted by one when the
	 * dialog opens and again when the dialog reports back.
	 */
	int year, month, day, sleepHour, sleepMinute, wakeHour, wakeMinute;
	/**
	 * The time the form opened, as year, month, day, hour and minute strings; validateInput checks
	 * against these, so "now" is fixed at onCreate.
	 */
	private String[] todayParts;						// 当前的日期
	
	// 使用24小时制的日期时间格式
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.sleep_input);
		
		dateText = (TextView) findViewById(R.id.sleep_input_tv_date);
		sleepTimeText = (TextView) findViewById(R.id.sleep_input_tv_sleep);
		wakeTimeText = (TextView) findViewById(R.id.sleep_input_tv_wakeup);
		submitButton = (TextView) findViewById(R.id.sleep_input_tv_submit);
		qualityText = (TextView) findViewById(R.id.sleep_input_tv_quailty);
		progressBar = (ProgressBar) findViewById(R.id.sleep_input_progress);
		effectiveInput = (EditText) findViewById(R.id.sleep_input_et_effective);
		
		long currentTime = new Date().getTime();
		
		// 设置默认的日期，时间(就是当时的日期，时间)
		todayParts = dateTimeFormat.format(new Date(currentTime)).split("-");
		year = Integer.parseInt(todayParts[0]);
		month = Integer.parseInt(todayParts[1]);
		day = Integer.parseInt(todayParts[2]);
		// Sleep and wake both start at the current time, giving a zero span until one of them is
		// changed.
		sleepHour = wakeHour = Integer.parseInt(todayParts[3]);
		sleepMinute = wakeMinute = Integer.parseInt(todayParts[4]);
		qualityIndex = 1;
		
		qualityText.setText(qualityOptions[qualityIndex]);
		dateText.setText(ToastUtils.formatDate(year, month, day));
		wakeTimeText.setText(ToastUtils.formatTime(wakeHour, wakeMinute));
		sleepTimeText.setText(ToastUtils.formatTime(sleepHour, sleepMinute));
		
		handler = new SleepRecordHandler(SleepRecord.this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 点击左上角的"睡眠录入"，表示关闭本Activity
		case R.id.sleep_input_tv_title:
			setResult(RESULT_CANCELED);
			finish();
			break;
		
		// 点击右上角的提交按钮，进行该条数据的提交操作
		case R.id.sleep_input_tv_submit:
			
			// 仅在输入数据无误时，才进行数据的提交操作
			if (validateInput()) {
				// Blocks repeat taps while the request runs; the same button is given to
				// SavedHandler.
				submitButton.setClickable(false);
				submitRecord();
			}
			break;
			
		// 选择睡眠质量
		case R.id.sleep_input_ll_quailty:
			DialogInterface.OnClickListener listener = new SleepQualityListener(SleepRecord.this);
			new AlertDialog.Builder(SleepRecord.this).setCancelable(true).setItems(qualityOptions, listener).show();
			break;
			
		// 选择睡眠时间
		case R.id.sleep_input_ll_sleep:
			TimePickerDialog.OnTimeSetListener timeListener = new SleepStartTimeListener(SleepRecord.this);
			// 24-hour picker, seeded with the current choice.
			TimePickerDialog timeDialog = new TimePickerDialog(SleepRecord.this, timeListener, sleepHour, sleepMinute, true);
			timeDialog.setCancelable(true);
			timeDialog.setCanceledOnTouchOutside(true);
            timeDialog.show();
			break;
			
		// 选择醒来时间
		case R.id.sleep_input_ll_wakeup:
			TimePickerDialog.OnTimeSetListener endTimeListener = new SleepEndTimeListener(SleepRecord.this);
			TimePickerDialog endTimeDialog = new TimePickerDialog(SleepRecord.this, endTimeListener, wakeHour, wakeMinute, true);
			endTimeDialog.setCancelable(true);
			endTimeDialog.setCanceledOnTouchOutside(true);
            endTimeDialog.show();
			break;
			
		// 选择日期
		case R.id.sleep_input_ll_date:
			DatePickerDialog.OnDateSetListener dateListener = new SleepDateListener(SleepRecord.this);
			// DatePickerDialog months are zero-based, hence month - 1.
			DatePickerDialog dateDialog = new DatePickerDialog(SleepRecord.this, dateListener, year, month - 1, day);
			dateDialog.setCancelable(true);
			dateDialog.setCanceledOnTouchOutside(true);
			dateDialog.show();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 向服务器端提交睡眠数据的录入操作
	 */
	public void submitRecord() {
        // SleepSubmitParams reads the form values through the task's record.
        new Thread(new SleepSubmitTask(SleepRecord.this)).start();
        progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 校验用户录入的内容，根据状态给出相应的提示
	 */
	public boolean validateInput() {
		
		// 判断有效睡眠录入的数值是否有误
		String effectiveStr = effectiveInput.getText().toString().trim();
    	if (StringUtils.isEmpty(effectiveStr)) {
    		ToastUtils.toastMessage(SleepRecord.this, "\u8bf7\u8f93\u5165\u6709\u6548\u7761\u7720\u65f6\u95f4");
    		return false;
    		
    	} else {
    		
    		try {
				// The field is set as a side effect; submit sends this value.
				effectiveHours = Double.parseDouble(effectiveStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtils.toastMessage(SleepRecord.this, "\u6709\u6548\u7761\u7720\u65f6\u95f4\u6570\u636e\u683c\u5f0f\u6709\u8bef");
				return false;
			}
    		
    		if (effectiveHours < 0 || effectiveHours > 23) {
    			ToastUtils.toastMessage(SleepRecord.this, "\u6709\u6548\u7761\u7720\u65f6\u95f4\u4e0d\u5728\u6b63\u5e38\u8303\u56f4");
    			return false;
    		}
    	}
    	
    	// 判断有效睡眠时间与总的睡眠时间是否有矛盾
    	int temp1, temp2;
    	// Times become minutes after midnight, and a wake time earlier than the sleep time counts
    	// as the next day: 23:30 to 06:15 is 1410 to 375 + 1440 = 1815, a span of 6.75 hours.
    	temp1 = sleepHour * 60 + sleepMinute;
    	temp2 = wakeHour * 60 + wakeMinute;
    	if (temp1 > temp2) {
    		temp2 += 24 * 60;
    	}
    	// Equal times give a span of 0, so with the default times any positive effective value
    	// fails here.
    	if ((temp2 - temp1) / 60.0 < effectiveHours) {
    		ToastUtils.toastMessage(SleepRecord.this, "\u6709\u6548\u7761\u7720\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u603b\u7761\u7720");
			return false;
    	}
    	
    	// 判断录入的年月日，日期是否有误
    	if (year > Integer.parseInt(todayParts[0])) {
    		ToastUtils.toastMessage(SleepRecord.this, "\u65e5\u671f\u4e0d\u80fd\u8d85\u8fc7\u4eca\u5929");
        	return false;
    	}
    	if (year == Integer.parseInt(todayParts[0]) && month > Integer.parseInt(todayParts[1])) {
    		ToastUtils.toastMessage(SleepRecord.this, "\u65e5\u671f\u4e0d\u80fd\u8d85\u8fc7\u4eca\u5929");
        	return false;
    	}
    	if (year == Integer.parseInt(todayParts[0]) && month == Integer.parseInt(todayParts[1])
    			&& day > Integer.parseInt(todayParts[2])) {
    		ToastUtils.toastMessage(SleepRecord.this, "\u65e5\u671f\u4e0d\u80fd\u8d85\u8fc7\u4eca\u5929");
        	return false;
    	}
    	
    	// 判断录入的时间是否有误（仅当录入日期为今天时）
    	boolean isToday = year == Integer.parseInt(todayParts[0]) && month == Integer.parseInt(todayParts[1])
    			&& day == Integer.parseInt(todayParts[2]);
		// Only the wake time is checked against the opening time, and only when the chosen date is
		// the opening day.
		if (isToday && wakeHour > Integer.parseInt(todayParts[3])) {
			ToastUtils.toastMessage(SleepRecord.this, "\u65f6\u95f4\u4e0d\u80fd\u8d85\u8fc7\u73b0\u5728");
        	return false;
		}
		if (isToday && wakeHour == Integer.parseInt(todayParts[3]) && wakeMinute > Integer.parseInt(todayParts[4])) {
			ToastUtils.toastMessage(SleepRecord.this, "\u65f6\u95f4\u4e0d\u80fd\u8d85\u8fc7\u73b0\u5728");
        	return false;
		}
		
		return true;
	}
	
	/*
	 * 返回键关闭当前页面，其他按键交给默认处理
	 */
	@Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the same way the title does; returning true marks the key as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
      }

	static class SleepRecordHandler extends SavedHandler {
		SleepRecordHandler(SleepRecord activity) {
			super(activity, activity.progressBar, activity.submitButton);
		}
	}

	static class SleepQualityListener implements DialogInterface.OnClickListener {
		private final SleepRecord activity;

		SleepQualityListener(SleepRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the row index, matching qualityOptions because the dialog lists that array.
			activity.qualityIndex = which;
			activity.qualityText.setText(activity.qualityOptions[which]);
		}
	}

	static class SleepStartTimeListener implements TimePickerDialog.OnTimeSetListener {
		private final SleepRecord activity;

		SleepStartTimeListener(SleepRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			activity.sleepHour = hourOfDay;
			activity.sleepMinute = minute;
			activity.sleepTimeText.setText(ToastUtils.formatTime(hourOfDay, minute));
		}
	}

	static class SleepEndTimeListener implements TimePickerDialog.OnTimeSetListener {
		private final SleepRecord activity;

		SleepEndTimeListener(SleepRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			activity.wakeHour = hourOfDay;
			activity.wakeMinute = minute;
			activity.wakeTimeText.setText(ToastUtils.formatTime(hourOfDay, minute));
		}
	}

	static class SleepDateListener implements DatePickerDialog.OnDateSetListener {
		private final SleepRecord activity;

		SleepDateListener(SleepRecord activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			activity.year = year;
			// Stored and shown 1-based.
			activity.month = monthOfYear + 1;
			activity.day = dayOfMonth;
			activity.dateText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
		}
	}
}
