/*
 * Writes the date picked in a DatePickerDialog into PerfectUserInfo's birthday text view,
 * formatted by ToastUtils.formatDate.
 */
package net.tortavia.app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import net.velsaro.app.util.ToastUtils;

/**
 * 选好的生日写到界面上 (yyyy-MM-dd)
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

	private final PerfectUserInfo owner;

	DateSetListener(PerfectUserInfo activity) {
		this.owner = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months count from 0, so March arrives as month 2 and is passed on as 3.
		owner.birthdayView.setText(ToastUtils.formatDate(year, month + 1, day));
	}
}
