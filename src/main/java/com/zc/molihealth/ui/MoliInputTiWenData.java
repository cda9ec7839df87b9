/*
 * Records one body temperature entry on the same reused blood-pressure layout, with the pulse row
 * and its divider hidden. initData creates the shared DataHttp request and a three-wheel picker
 * that reads whole degrees, a "." and tenths. initWidget then uses that request to store the
 * current time and turn sharing on, so it depends on initData having run first. The picker writes
 * the reading as the heat string, the date picker and checkbox update their own fields, and Save
 * sends the request through DataSyncPresenter. A successful reply opens MoliTiWenDynamic with the
 * returned task and measure time, then finishes.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

// 快速录入体温
public class MoliInputTiWenData extends TitleBarActivity implements
		CompoundButton.OnCheckedChangeListener, BaseCallback {

	@BindView(click = true, id = R.id.ll_measure_time)
	private RelativeLayout measureTimeLayout;
	/**
	 * The row bound to the blood-pressure id is used here for the temperature reading.
	 */
	@BindView(click = true, id = R.id.ll_xueya_data)
	private RelativeLayout bodyTempLayout;
	@BindView(click = true, id = R.id.ll_bp_pulse)
	private RelativeLayout pulseLayout;
	@BindView(id = R.id.tv_measure_time)
	private TextView measureTimeText;
	@BindView(id = R.id.tv_xueya_data)
	private TextView bodyTempText;
	@BindView(id = R.id.tv_bp_pulse)
	private TextView pulseText;
	@BindView(id = R.id.tv_xueyadata_label)
	private TextView bodyTempLabel;
	@BindView(id = R.id.tv_xueya_unit)
	private TextView bodyTempUnit;
	@BindView(id = R.id.tv_bp_pulse_label)
	private TextView pulseLabel;
	@BindView(id = R.id.tv_bp_pulse_unit)
	private TextView pulseUnit;
	@BindView(id = R.id.line)
	private TextView line;
	@BindView(id = R.id.cb_share)
	private CheckBox shareCheckBox;

	@BindView(id = R.id.fl_blue_bind)
	private FrameLayout blueBindLayout;

	private User user;
	/**
	 * Built once in initData and reused on every tap of the temperature row.
	 */
	private NumberPickerDialog tempPicker;
	private DataHttp dataHttp;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_add_xueya_data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		menuText.setVisibility(View.VISIBLE);
		menuText.setText("保存");
		titleText.setText("记录体温");
	}

	@Override
	protected void onBack() {
		super.onBack();
		skipActivity(aty, MoliHealthMain.class);
	}

	@Override
	public void initData() {
		super.initData();
		user = UserUtils.getUser(aty);
		dataHttp = new DataHttp();
		dataHttp.setSign(user.getSign());
		dataHttp.setUserid(user.getUserid());
		List<String> temps = new ArrayList<String>();
		List<String> times = new ArrayList<String>();
		List<String> points = new ArrayList<String>();
		// A single pass builds two wheels. The tenths wheel gets 0 to 9 and the whole-degree wheel
		// gets 35 to 42, so the values span 35.0 to 42.9.
		for (int i = 0; i <= 43; i++) {
			if (i < 10) {
				times.add(i + "");
			}
			if (i >= 35 && i <= 42) {
				temps.add(i + "");
			}
		}

		// The middle wheel holds only the decimal point.
		points.add(".");
		tempPicker = new NumberPickerDialog(aty, temps, points, times,
				"体温值");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		pulseLayout.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		blueBindLayout.setVisibility(View.GONE);
		bodyTempLabel.setText("体温");
		bodyTempUnit.setText("°c");
		// This writes into the request built in initData, so a null request here means initData
		// has not yet run.
		dataHttp.setShare_flag("1");
		String time = DateUtils.getCurrentTime();
		// Shows characters 5 to 15 of the current time string and stores the full string. Strings
		// shorter than 16 characters make substring throw.
		measureTimeText.setText(time.substring(5, 16));
		dataHttp.setMeasuretime(time);
		shareCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_measure_time: // 测量时间
		{
			ArrayList<ArrayList<String>> datePickData = MoliUtils
					.getDatePickerData();
			// 设置半透明 效果
			MoliUtils.setWindowAlpha(aty, 0.5f);
			DatePickerDialog dateTimeDialog = new DatePickerDialog(aty,
					datePickData.get(0), datePickData.get(1), "测量时间");
			dateTimeDialog.showAtLocation(measureTimeLayout, Gravity.BOTTOM, 0,
					0);
			dateTimeDialog.setDefaultValues(datePickData.get(2));
			dateTimeDialog
					.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

						@Override
						public void onClick(String year, String month,
								String day, String hour, String min) {
							// Month and day pass through int parsing and drop any leading zero.
							// Hour and minute keep theirs as strings.
							int yearInt = Integer.parseInt(MoliUtils
									.extractDigits(year));
							int monthInt = Integer.parseInt(MoliUtils
									.extractDigits(month));
							int dayInt = Integer.parseInt(MoliUtils
									.extractDigits(day));
							String hourStr = MoliUtils.extractDigits(hour);
							String minStr = MoliUtils.extractDigits(min);
							measureTimeText.setText(monthInt + "-" + dayInt
									+ "  " + hourStr + ":" + minStr);
							dataHttp.setMeasuretime(yearInt + "-" + monthInt
									+ "-" + dayInt + "  " + hourStr + ":"
									+ minStr);
						}
					});

		}
			break;
		case R.id.ll_xueya_data: { // 体温
			// 设置半透明 效果
			MoliUtils.setWindowAlpha(aty, 0.5f);
			tempPicker
					.setOnPickerLayoutListener(new NumberPickerDialog.OnPickerLayoutListener() {

						private DisplayMetrics displayMetrics;

						@Override
						public void onPickerLayout(LinearLayout linearLayout,
								WheelView center1, WheelView center2,
								WheelView center3) {
							displayMetrics = new DisplayMetrics();
							// When the dialog lays out its wheels, the first wheel is reset to
							// wrap-content size.
							center1.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					});
			tempPicker.showAtLocation(bodyTempLayout, Gravity.BOTTOM, 0, 0);

			ArrayList<String> defals = new ArrayList<String>();
			// Preselects 36.5 degrees.
			defals.add("36");
			defals.add(".");
			defals.add("5");
			tempPicker.setDefaultValues(defals);
			tempPicker
					.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {

						@Override
						public void onClick(String one, String two, String three) {

							// Joins the wheels, so "37", "." and "2" become "37.2", which is sent
							// as the heat string.
							bodyTempText.setText((one + two + three));
							dataHttp.setHeat((bodyTempText.getText()
									.toString().trim()));
						}
					});
		}
			break;
		}

	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		if (isInputValid()) {
			new DataSyncPresenter(aty, this).sendDataHttp(dataHttp, 7);
		} else {
			// The validity check itself shows nothing. This single string-resource message is the
			// only feedback for a missing reading.
			ViewInject.toast(aty, getString(R.string.add_xueTang_check));
		}
	}

	// 体温是否已选择
	private boolean isInputValid() {
		// The reading counts as entered only after the picker callback has replaced the
		// placeholder text.
		String bloodString = bodyTempText.getText().toString().trim();
		if (bloodString.isEmpty() || "_ _ / _ _".equals(bloodString)) {
			return false;
		}
		return true;
	}

	@Override
	public void showProcess(boolean show) {

	}

	@Override
	public void showErrorInfo(int errCode, String errInfo, String task) {
		ViewInject.toast(aty, errInfo);
	}

	@Override
	public void onSuccess(Object object) {
		// Only a HttpRequestFlagMessage reply leads to the next screen. Any other object is
		// ignored.
		if (object instanceof HttpRequestFlagMessage) {
			MoliTaskBean task = ((HttpRequestFlagMessage) object).getTask();
			ViewInject.toast(aty, ((HttpRequestFlagMessage) object)
					.getMessage());
			UserUtils.sendAction(aty, "ACTION_ADD_DATA");
			Intent intent = new Intent(aty, MoliTiWenDynamic.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", task);
			intent.putExtras(bundle);
			intent.putExtra("key_time", dataHttp.getMeasuretime());
			startActivity(intent);
			// Closes this screen so that going back does not return to the submitted form.
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Reads the checkbox itself rather than the callback argument. Each change sets the flag
		// to "1" when checked and "0" otherwise.
		if (shareCheckBox.isChecked()) {
			dataHttp.setShare_flag("1");
		} else {
			dataHttp.setShare_flag("0");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the Umeng page and session tracking that onResume starts, under the same page name.
		MobclickAgent.onPageEnd("体温记录");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("体温记录");
		MobclickAgent.onResume(this);
	}

}
