/*
 * Lets the user record a weight reading, with its measurement time and a share choice, and submit
 * it. initData reads the stored user and creates the DataHttp request with that user's sign and
 * user id. It also builds the weight picker. initWidget then writes defaults into that request:
 * the current time and share flag "1". The time and weight pickers opened from widgetClick write
 * each choice into both a text view and the request. The Save menu item checks that a weight was
 * picked and hands the request to DataSyncPresenter, which answers through the BaseCallback
 * methods; on success the screen opens MoliWeightDynamic and finishes.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceType;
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
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/*
*体重录入
* */

public class MoliInputWeightData extends TitleBarActivity implements
		CompoundButton.OnCheckedChangeListener, BaseCallback {

	/**
	 * Fields bound with click = true send their taps to widgetClick, where a switch on the view id
	 * picks the action.
	 */
	@BindView(id = R.id.ll_measure_time, click = true)
	private RelativeLayout ll_measure_time;
	/**
	 * The ids come from the aty_add_xueya_data layout; on this screen this row opens the weight
	 * picker.
	 */
	@BindView(id = R.id.ll_xueya_data, click = true)
	private RelativeLayout ll_weight_data;
	/**
	 * The pulse row is hidden in initWidget, so only the weight value is entered here.
	 */
	@BindView(id = R.id.ll_bp_pulse, click = true)
	private RelativeLayout llpulse;
	@BindView(id = R.id.tv_measure_time)
	private TextView tv_measure_time;
	@BindView(id = R.id.tv_xueya_data)
	private TextView tv_weight_data;
	@BindView(id = R.id.tv_bp_pulse)
	private TextView tvpulse;
	@BindView(id = R.id.tv_xueyadata_label)
	private TextView tvweightlabel;
	@BindView(id = R.id.tv_xueya_unit)
	private TextView tvweightunit;
	@BindView(id = R.id.tv_bp_pulse_label)
	private TextView tvpulseLabel;
	@BindView(id = R.id.tv_bp_pulse_unit)
	private TextView tvpulseunit;
	/**
	 * Made invisible in onStart, which runs on every start, not only the first.
	 */
	@BindView(id = R.id.rl_bind_equipment)
	private RelativeLayout rl_bind_equipment;
	@BindView(id = R.id.line)
	private TextView tv_line;
	@BindView(id = R.id.cb_share)
	private CheckBox cb_share;
	/**
	 * Hidden in initWidget, though widgetClick still has a case for it that opens
	 * MoliSearchBlutooth for a weight scale.
	 */
	@BindView(id = R.id.scan_device, click = true)
	private TextView scan_device;

	/**
	 * Built once in initData and shown again on each tap of the weight row.
	 */
	private NumberPickerDialog weightPick;

	private User user;
	private DisplayMetrics metric;

	/**
	 * A new presenter is made on every Save that passes the check.
	 */
	private DataSyncPresenter dataSubmiter;
	/**
	 * Every input on the screen writes into this one object; it is what gets submitted, and its
	 * measuretime is passed on after success.
	 */
	private DataHttp dataRequest;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_add_xueya_data);
	}

	@Override
	protected void onBack() {
		super.onBack();
		this.skipActivity(aty, MoliHealthMain.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		menuText.setVisibility(View.VISIBLE);
		menuText.setText("保存");
		titleText.setText("记录体重");
		rl_bind_equipment.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {
		super.initData();
		// A stored user is required here, since its sign and user id are read at once.
		user = UserUtils.getUser(aty);
		dataRequest = new DataHttp();
		dataRequest.setSign(user.getSign());
		dataRequest.setUserid(user.getUserid());

		List<String> wholeParts = new ArrayList<String>();
		List<String> point = new ArrayList<String>();
		List<String> tenths = new ArrayList<String>();

		// Values 3 to 9 go into both lists, so tenths ends as 0 to 9 and wholeParts as 3 to 300.
		for (int i = 0; i <= 300; i++) {
			if (i < 3) {
				tenths.add(i + "");
			} else if (i >= 3 && i < 10) {
				tenths.add(i + "");
				wholeParts.add(i + "");
			} else {
				wholeParts.add(i + "");
			}
		}
		point.add(".");
		// The loop puts whole kilograms 3 to 300 in wholeParts and digits 0 to 9 in tenths. The lists go
		// in as whole part, point, tenths, the same order that setCurrentItems and the select
		// callback use, so the picker spans 3.0 to 300.9.
		weightPick = new NumberPickerDialog(aty, wholeParts, point, tenths, "体重值");

	}

	@Override
	public void initWidget() {
		super.initWidget();
		scan_device.setVisibility(View.INVISIBLE);
		llpulse.setVisibility(View.GONE);
		tv_line.setVisibility(View.GONE);
		// This placeholder counts as no value in isValueEntered, so Save is refused until a weight
		// is picked.
		tv_weight_data.setText("_ _");

		tvweightlabel.setText("体重");
		tvweightunit.setText("kg");
		// Default share flag; onCheckedChanged replaces it only when the box is toggled.
		dataRequest.setShare_flag("1");
		String time = DateUtils.getCurrentTime();
		// The label shows characters 5 to 15 of the time string and the request keeps the whole
		// string; the string must be at least 16 characters long or substring throws.
		tv_measure_time.setText(time.substring(5, 16));
		dataRequest.setMeasuretime(time);

		cb_share.setOnCheckedChangeListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_measure_time:
			// Lists 0 and 1 feed the dialog's columns and list 2 sets its starting position.
			ArrayList<ArrayList<String>> data = MoliUtils.getDatePickerData();

			// Dims the window to half opacity while the picker is shown.
			MoliUtils.setWindowAlpha(aty, 0.5f);
			DatePickerDialog datadialog = new DatePickerDialog(aty, data.get(0),
					data.get(1), "测量时间");
			datadialog.showAtLocation(ll_measure_time, Gravity.BOTTOM, 0, 0);
			datadialog.setCurrentItems(data.get(2));
			datadialog
					.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

						@Override
						public void onClick(String year, String month,
								String day, String hour, String minute) {

							// Year, month and day go through parseInt, which drops leading zeros,
							// so "03" becomes 3; hour and minute keep theirs as digit strings.
							int y = Integer.parseInt(MoliUtils
									.extractDigits(year));
							int m = Integer.parseInt(MoliUtils
									.extractDigits(month));
							int d = Integer.parseInt(MoliUtils
									.extractDigits(day));
							String h = MoliUtils.extractDigits(hour);
							String min = MoliUtils.extractDigits(minute);

							// For month 3, day 7, hour "08" and minute "05", the label reads "3-7
							// 08:05" and the request gets the year followed by "-3-7  08:05".
							tv_measure_time.setText(m + "-" + d + "  " + h
									+ ":" + min);
							dataRequest.setMeasuretime(y
									+ "-" + m + "-"
									+ d + "  " + h + ":" + min);

						}
					});
			break;

		case R.id.ll_xueya_data:
			MoliUtils.setWindowAlpha(aty, 0.5f);
			// Makes the left wheel wrap its content each time the picker lays out.
			weightPick.setOnPickerLayoutListener(new NumberPickerDialog.OnPickerLayoutListener() {

				@Override
				public void onPickerLayout(LinearLayout linearLayout,
						WheelView leftWheelView, WheelView middleWheelView,
						WheelView rightWheelView) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					metric = new DisplayMetrics();
					leftWheelView.setLayoutParams(lp);
				}
			});
			weightPick
					.showAtLocation(ll_weight_data, Gravity.BOTTOM, 0, 0);
			// Opens the wheels at 50.5; each string must match an entry in the whole-part, point
			// and tenths lists.
			ArrayList<String> currentNum = new ArrayList<String>();
			currentNum.add("50");
			currentNum.add(".");
			currentNum.add("5");
			weightPick.setCurrentItems(currentNum);
			weightPick
					.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {

						@Override
						public void onClick(String left, String middle,
								String right) {
							// Joins the three wheels, for example "72" + "." + "3" gives "72.3",
							// and then parses the label text into the request as the double 72.3.
							tv_weight_data.setText(left + middle + right);
							dataRequest.setWeight(Double
									.parseDouble(((tv_weight_data.getText()
											.toString().trim()))));
						}
					});

			break;

		case R.id.scan_device:
			Intent inted = new Intent();
			// The device type is passed as the enum's ordinal int.
			inted.putExtra("device_type", DeviceType.WEIGHT_SCALE.ordinal());
			inted.setClass(aty, MoliSearchBlutooth.class);
			skipActivity(aty, inted);
			break;
		default:

			break;
		}
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		// Only submits once a weight has been picked; otherwise it shows the add_xueTang_check
		// string.
		if (isValueEntered()) {
			dataSubmiter = new DataSyncPresenter(aty, this);
			// Passes 2 here, where the blood-sugar screen passes 4 to the same presenter call.
			dataSubmiter.sendDataHttp(dataRequest, 2);
		} else {
			ViewInject.toast(aty, getString(R.string.add_xueTang_check));
		}
	}

	/**
	 * Returns false when the weight label is blank or still shows the "_ _" placeholder.
	 */
	private boolean isValueEntered() {
		boolean isEntered = true;
		String strWeight = tv_weight_data.getText().toString().trim();

		if (strWeight.isEmpty() || "_ _".equals(strWeight)) {
			isEntered = false;
		}

		return isEntered;
	}

	@Override
	public void showProcess(boolean isshow) {

	}

	@Override
	public void showErrorInfo(int err_id, String err_msg, String err_obj) {
		// Server or request errors are shown as a toast with the message as given.
		ViewInject.toast(aty, err_msg);
	}

	@Override
	public void onSuccess(Object obj) {
		// Results of any other type are ignored, and the screen stays open.
		if (obj instanceof HttpRequestFlagMessage) {
			MoliTaskBean task = ((HttpRequestFlagMessage) obj).getTask();
			ViewInject.toast(aty, ((HttpRequestFlagMessage) obj).getMessage());
			UserUtils.sendAction(aty, "ACTION_ADD_DATA");
			Intent intent = new Intent(aty, MoliWeightDynamic.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", task);
			intent.putExtras(bundle);
			// key_time carries the full measurement time held in the request, not the shortened
			// label.
			intent.putExtra("key_time", dataRequest.getMeasuretime());
			startActivity(intent);
			// Finishing removes the form, so going back from the next screen does not return to
			// it.
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the box itself rather than the isChecked argument; the two agree, because this
		// listener is set only on cb_share.
		if (cb_share.isChecked()) {
			dataRequest.setShare_flag("1");
		} else {
			dataRequest.setShare_flag("0");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing begun by onPageStart in onResume.
		MobclickAgent.onPageEnd("体重记录");
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("体重记录");
		MobclickAgent.onResume(this);
	}
}
