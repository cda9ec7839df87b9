/*
 * Records one exercise entry on a screen that reuses the blood-pressure input layout: the upper
 * row holds the duration and the lower row holds the intensity. initData builds a single DataHttp
 * request from the stored user. It also sets the current time and sharing on, and builds the
 * hours:minutes wheel. After that, the date picker, the duration picker, the intensity picker and
 * the share checkbox each write their own field into the same object. Save checks the shown texts,
 * fills step and sport_type, and sends the request through DataSyncPresenter. A successful reply
 * opens MoliSportDynamic with the task and measure time, then closes this screen.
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

// 快速录入运动：
public class MoliInputSportData extends TitleBarActivity implements
		CompoundButton.OnCheckedChangeListener, BaseCallback {
	@BindView(click = true, id = R.id.ll_measure_time)
	private RelativeLayout measureTimeLayout;
	/**
	 * The row bound to the blood-pressure id is used here for the exercise duration.
	 */
	@BindView(click = true, id = R.id.ll_xueya_data)
	private RelativeLayout bloodPressureLayout;
	/**
	 * The row bound to the pulse id is used here for the exercise intensity.
	 */
	@BindView(click = true, id = R.id.ll_bp_pulse)
	private RelativeLayout pulseLayout;
	@BindView(id = R.id.tv_measure_time)
	private TextView measureTimeText;
	@BindView(id = R.id.tv_xueya_data)
	private TextView bloodPressureText;
	@BindView(id = R.id.tv_bp_pulse)
	private TextView pulseText;
	@BindView(id = R.id.tv_xueyadata_label)
	private TextView bloodPressureLabel;
	@BindView(id = R.id.tv_bp_pulse_label)
	private TextView pulseLabel;
	@BindView(id = R.id.tv_bp_pulse_unit)
	private TextView pulseUnit;
	@BindView(id = R.id.tv_xueya_unit)
	private TextView bloodPressureUnit;
	@BindView(id = R.id.cb_share)
	private CheckBox shareCheckBox;
	@BindView(id = R.id.fl_blue_bind)
	private FrameLayout blueBindLayout;

	private User user;
	private NumberPickerDialog intensityPicker;
	/**
	 * Holds the index in intensityOptions of the last chosen intensity. It stays 0 until a choice
	 * is made, and the value sent is this index plus one.
	 */
	private int sportLevel;
	/**
	 * The order of these four options fixes the sport_type codes 1 to 4. findIntensityIndex
	 * matches against them by prefix, so each shortened label must stay a prefix of its full
	 * option.
	 */
	private String[] intensityOptions = new String[] {
			"低强度运动(如:走路、做家务等)", "轻中强度运动(如:瑜伽、太极等)", "中强度运动(如:爬楼梯、慢跑等)",
			"高强度运动(如:游泳、跑步等)" };

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_add_xueya_data);
	}

	@Override
	protected void onBack() {
		super.onBack();
		skipActivity(aty, MoliHealthMain.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		menuText.setVisibility(View.VISIBLE);
		menuText.setText("保存");
		titleText.setText("记录运动");
	}

	/**
	 * This one request bean is shared by every picker callback and the checkbox, and it is sent as
	 * is when Save is pressed.
	 */
	private DataHttp dataHttp;

	@Override
	public void initData() {
		super.initData();
		user = UserUtils.getUser(aty);
		dataHttp = new DataHttp();
		dataHttp.setSign(user.getSign());
		dataHttp.setUserid(user.getUserid());
		String time = DateUtils.getCurrentTime();
		// Shows only characters 5 to 15 of the current time string, while the full string goes
		// into the request. The string must be at least 16 characters long or substring throws.
		measureTimeText.setText(time.substring(5, 16));
		dataHttp.setMeasuretime(time);
		// Sharing starts on. Only a later checkbox change event can turn it off.
		dataHttp.setShare_flag("1");
		shareCheckBox.setOnCheckedChangeListener(this);
		List<String> hour = new ArrayList<String>();
		List<String> times = new ArrayList<String>();
		List<String> points = new ArrayList<String>();
		// In one pass the hour list gets only "00" to "09", and the minute list gets "00" to "59".
		// For example, i = 7 adds "07" to both lists, while i = 23 adds "23" only to minutes.
		// Durations therefore run up to 09:59.
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				hour.add("0" + i);
				times.add("0" + i);
			} else {
				times.add(i + "");
			}
		}
		// The middle wheel holds a single fixed ":" separator.
		points.add(":");
		intensityPicker = new NumberPickerDialog(aty, hour, points, times,
				"运动持续时间");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The labels of the reused layout are renamed for exercise, and the units and the
		// device-binding area are hidden.
		bloodPressureLabel.setText("持续时间");
		pulseLabel.setText("运动类型");
		pulseUnit.setVisibility(View.GONE);
		bloodPressureUnit.setVisibility(View.GONE);
		blueBindLayout.setVisibility(View.GONE);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_measure_time: // 测量时间
		{
			// Lists 0 and 1 of the picker data become the dialog's columns, and list 2 supplies
			// its starting selection.
			final ArrayList<ArrayList<String>> datePickData = MoliUtils
					.getDatePickerData();
			// 设置半透明 效果
			MoliUtils.setWindowAlpha(aty, 0.5f);
			final DatePickerDialog dateTimeDialog = new DatePickerDialog(aty,
					datePickData.get(0), datePickData.get(1), "测量时间");
			dateTimeDialog.showAtLocation(measureTimeLayout, Gravity.BOTTOM, 0,
					0);
			dateTimeDialog.setDefaultValues(datePickData.get(2));
			dateTimeDialog
					.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

						@Override
						public void onClick(String year, String month,
								String day, String hour, String min) {
							// Year, month and day go through int parsing, so month and day lose
							// any leading zero. Hour and minute stay as digit strings and keep
							// theirs.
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
							// The stored measure time has the form year-month-day, two spaces,
							// hour:minute. This can differ from the format of the initial
							// current-time string.
							dataHttp.setMeasuretime(yearInt + "-" + monthInt
									+ "-" + dayInt + "  " + hourStr + ":"
									+ minStr);
						}
					});

		}
			break;
		case R.id.ll_bp_pulse: // 运动强度
			showIntensityPicker();
			break;
		case R.id.ll_xueya_data: { // 持续时间
			// 设置半透明 效果
			MoliUtils.setWindowAlpha(aty, 0.5f);
			// When the dialog lays out its wheels, the first wheel is reset to wrap-content size.
			intensityPicker
					.setOnPickerLayoutListener(new NumberPickerDialog.OnPickerLayoutListener() {

						@Override
						public void onPickerLayout(LinearLayout linearLayout,
								WheelView center1, WheelView center2,
								WheelView center3) {
							DisplayMetrics d = new DisplayMetrics();
							center1.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					});
			intensityPicker.showAtLocation(bloodPressureLayout, Gravity.BOTTOM,
					0, 0);

			// Preselects a duration of five minutes, shown as 00 : 05.
			ArrayList<String> defals = new ArrayList<String>();
			defals.add("00");
			defals.add(":");
			defals.add("05");
			intensityPicker.setDefaultValues(defals);
			intensityPicker.setOnDoubleSelectListener(
					new NumberPickerDialog.OnDoubleSelectListener() {

						@Override
						public void onClick(String one, String two, String three) {

							// Joins the three wheel values, so "01", ":" and "30" become "01:30",
							// which is then stored as cxtime.
							bloodPressureText.setText((one + two + three));
							dataHttp.setCxtime((bloodPressureText.getText()
									.toString().trim()));
						}
					});
		}
			break;
		}

	}

	/**
	 * Returns the first option index whose text starts with the given name. For example, "中强度运动"
	 * fails against options 0 and 1 and matches option 2.
	 */
	private int findIntensityIndex(String name) {
		for (int i = 0; i < intensityOptions.length; i++) {
			if (intensityOptions[i].startsWith(name)) {
				return i;
			}
		}
		// When no option starts with the name, index 1 is returned, and saving then sends sport_type
		// 2.
		return 1;
	}

	// 运动强度选择框
	private void showIntensityPicker() {
		List<String> options = new ArrayList<String>();
		for (int i = 0; i < intensityOptions.length; i++) {
			options.add(intensityOptions[i]);
		}

		// A new dialog is built on each open, unlike the duration picker, which is created once in
		// initData and reused.
		NumberPickerDialog intensity = new NumberPickerDialog(aty, options,
				"运动强度");
		MoliUtils.setWindowAlpha(aty, 0.5f);
		intensity.showAtLocation(pulseLayout, Gravity.BOTTOM, 0, 0);

		ArrayList<String> defals = new ArrayList<String>();
		// Preselects the first, lowest intensity option.
		defals.add(intensityOptions[0]);
		intensity.setDefaultValues(defals);
		intensity.setOnSingleSelectListener(new NumberPickerDialog.OnSingleSelectListener() {

			@Override
			public void onClick(String one) {
				// Splitting on "运动" and adding it back shortens the label to its leading part. For
				// example, option 3 becomes "高强度运动", which is shown and then mapped back to index
				// 3.
				String[] m = one.split("运动");
				pulseText.setText(m[0] + "运动");
				sportLevel = findIntensityIndex(m[0] + "运动");
			}

		});

	}

	// 运动时间和类型是否已选择
	private boolean isInputValid() {
		// Checks only the displayed texts against their placeholders. A choice counts as made only
		// once its picker callback has replaced the text.
		String time = bloodPressureText.getText().toString().trim();
		if (time.isEmpty() || "_ _ / _ _".equals(time)) {
			ViewInject.toast(aty, "请选择运动时间");
			return false;
		}
		String typeString = pulseText.getText().toString().trim();
		if (typeString.isEmpty() || "_ _".equals(typeString)) {
			ViewInject.toast(aty, "请选择运动类型");
			return false;
		}
		return true;
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		if (isInputValid()) {
			// Step is sent as zero. sport_type is the 1-based option position, for example index 2
			// gives 3.
			dataHttp.setStep(0);
			dataHttp.setSport_type(sportLevel + 1);

			new DataSyncPresenter(aty, this).sendDataHttp(dataHttp, 5);
		}
	}

	@Override
	public void showProcess(boolean show) {

	}

	@Override
	public void showErrorInfo(int errCode, String errInfo, String task) {
		// Skips the toast when no activity context is available.
		if (aty != null) {
			ViewInject.toast(aty, errInfo);
		}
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
			Intent intent = new Intent(aty, MoliSportDynamic.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", task);
			intent.putExtras(bundle);
			// Passes along the measure time as currently stored in the request, either the initial
			// full string or the picker-built form.
			intent.putExtra("key_time", dataHttp.getMeasuretime());
			startActivity(intent);
			// Closes this screen so that going back does not return to the submitted form.
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Reads the checkbox state itself instead of the callback argument. Each change sets the
		// flag to "1" when checked and "0" otherwise.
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
		MobclickAgent.onPageEnd("运动记录");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("运动记录");
		MobclickAgent.onResume(this);
	}
}
