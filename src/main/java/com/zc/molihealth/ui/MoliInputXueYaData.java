/*
 * Lets the user record one blood pressure reading with pulse and measurement time, then sends it
 * to the server. initData builds a DataHttp request that holds the user's sign and id. initWidget
 * fills in the current time, the share flag and the picker ranges. Each picker callback writes its
 * accepted value both into that request and into a label. Saving in onMenuClick checks only the
 * labels before handing the request to DataSyncPresenter, and onSuccess opens MoliXueYaDynamic
 * with the returned task and the measurement time and closes this screen.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MoliInputXueYaData  extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener, BaseCallback {

	/**
	 * 测量时间容器
	 */
	@BindView(id = R.id.ll_measure_time, click = true)
	private RelativeLayout ll_measure_time;
	
	/**
	 * 血压容器
	 */
	@BindView(id = R.id.ll_xueya_data, click = true)
	private RelativeLayout ll_xueya_data;

	/**
	 * 心率容器
	 */
	@BindView(id = R.id.ll_bp_pulse, click = true)
	private RelativeLayout ll_bp_pulse;
	
	
	/**
	 * 测量时间
	 */
	@BindView(id = R.id.tv_measure_time)
	private TextView tv_measure_time;
	
	/**
	 * 血压值
	 */
	@BindView(id = R.id.tv_xueya_data)
	private TextView tv_xueya_data;
	
	/**
	 * 绑定设备
	 */
	@BindView(id = R.id.scan_device, click = true)
	private TextView tv_scan_device;
	
	/**
	 * 心率值
	 */
	@BindView(id = R.id.tv_bp_pulse)
	private TextView tv_bp_pulse;
	
	
	@BindView(id = R.id.cb_share)
	private CheckBox cb_share;
	
	private User user;
	private DataSyncPresenter bpSubmitter;
	private CustomDialog alertDialog;
	private CustomDialog.DialogBuilder alertBuilder;
	/**
	 * 入参参数
	 */
	private DataHttp dataHttp;
	
	private NumberPickerDialog numbericPickerDialog;
	private NumberPickerDialog pulse_PickerDialog;
	
	/**
	 * bloodpress_high and bloodpress_low start at 0 and are replaced on each pressure pick, and
	 * calcPressureLevel reads them directly rather than taking arguments; level and pluse_level
	 * below are static, so every instance of this activity shares them.
	 */
	private int bloodpress_high = 0;// 高压default
	private int bloodpress_low = 0;// 低压default
	private int pulse = 0;
	// 压力级别
	private static int level = 1;
	/**
	 * 当前心率级别
	 */
	private static int pluse_level = 1;
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_add_xueya_data);
	}

	@Override
	protected void onBack() {
		super.onBack();
		// After the base back handling, control goes to MoliHealthMain through skipActivity rather
		// than simply finishing.
		skipActivity(aty, MoliHealthMain.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The menu icon is swapped for the text label that serves as the save action here.
		menuImage.setVisibility(View.GONE);
		menuText.setVisibility(View.VISIBLE);
		menuText.setText("保存");
		titleText.setText("记录血压");
	}

	@Override
	public void initData() {
		super.initData();
		this.user = UserUtils.getUser(this.aty);
		// One request object serves the whole screen: every picker and the share checkbox write
		// into it, and onMenuClick sends it as it stands.
		dataHttp = new DataHttp();
		dataHttp.setSign(user.getSign());
		dataHttp.setUserid(user.getUserid());
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tv_scan_device.setVisibility(View.VISIBLE);
		tv_scan_device.setText("绑定智能血压计");
		
		// The label shows characters 5 to 15 of the timestamp, so the string must be at least 16
		// characters long; for a yyyy-MM-dd HH:mm:ss value that is the MM-dd HH:mm part, while the
		// request keeps the full string.
		String date = DateUtils.getCurrentTime();
		tv_measure_time.setText(date.substring(5, 16));
		dataHttp.setMeasuretime(date);
		// Sharing starts as "1" until the checkbox changes.
		dataHttp.setShare_flag("1");
		List<String> highPrList = new ArrayList<String>();
		List<String> lowPrList = new ArrayList<String>();
		List<String> pluseList = new ArrayList<String>();
		// Picker choices as strings, all bounds inclusive: systolic 70 to 250 (181 entries),
		// diastolic 40 to 150, pulse 40 to 220.
		for (int i = 70; i <= 250; i++) {
			highPrList.add(i + "");
		}
		for (int i = 40; i <= 150; i++) {
			lowPrList.add(i + "");
		}
		for (int i =40; i <= 220; i++) {
			pluseList.add(i + "");
		}
		
		// The pressure dialog gets two wheels and the pulse dialog one; both are built once here
		// and shown again on each click.
		numbericPickerDialog = new NumberPickerDialog(aty, highPrList,
				lowPrList, "血压(高压/低压)");
		pulse_PickerDialog = new NumberPickerDialog(aty, pluseList, "心率值");

		cb_share.setOnCheckedChangeListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_measure_time:
			ArrayList<ArrayList<String>> timeLists = MoliUtils
					.getDatePickerData();
			MoliUtils.setWindowAlpha(aty, 0.5f);
			DatePickerDialog datePickerDialog = new DatePickerDialog(aty,
					timeLists.get(0), timeLists.get(1), "测量时间");

			datePickerDialog.showAtLocation(ll_measure_time, Gravity.BOTTOM,
					0, 0);
			// The third list from getDatePickerData supplies the wheel positions to preselect.
			datePickerDialog.setCurrentItems(timeLists.get(2));
			datePickerDialog
					.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

						@Override
						public void onClick(String year, String month,
								String day, String hour, String minute) {
							// Year, month and day pass through Integer.parseInt, so leading zeros
							// drop (month digits 03 become 3), while hour and minute stay as
							// extracted strings; the request gets year-month-day, two spaces, then
							// hour:minute, and the label leaves out the year.
							int yearNum = Integer
									.parseInt(MoliUtils.extractDigits(year));
							int monthNum = Integer
									.parseInt(MoliUtils.extractDigits(month));
							int dayNum = Integer.parseInt(MoliUtils
									.extractDigits(day));
							String hourNum = MoliUtils.extractDigits(hour);
							String minuteNum = MoliUtils.extractDigits(minute);
							tv_measure_time.setText(monthNum + "-" + dayNum
									+ "  " + hourNum + ":" + minuteNum); // 测量时间
							dataHttp.setMeasuretime(yearNum + "-" + monthNum + "-" + dayNum+"  "+hourNum+":"+minuteNum);
						}
					});
			break;
		
		case R.id.ll_xueya_data:
			MoliUtils.setWindowAlpha(aty, 0.5f);
			numbericPickerDialog.showAtLocation(ll_xueya_data, Gravity.BOTTOM,
					0, 0);
			// Each opening presets the wheels to 120 and 80, whatever was picked last.
			ArrayList<String> current_pr = new ArrayList<String>();
			current_pr.add("120");
			current_pr.add("80");
			
			numbericPickerDialog.setCurrentValues(current_pr);
			numbericPickerDialog
					.setOnDualWheelSelectListener(new NumberPickerDialog.OnDualWheelSelectListener() {
						@Override
						public void onClick(String high, String low) {
							// toInt is given 0 as its default, and calcPressureLevel turns the
							// pair into a level. For example, 120/80 gives 3 and is stored, while
							// 90/90 or 80/120 gives 2. A rejected pick leaves the previous label
							// and request values in place.
							bloodpress_high = StringUtils.toInt(high, 0);
							bloodpress_low = StringUtils.toInt(low, 0);
							// The request fields and the label take only a valid pair, and saving
							// checks the label.
							level = calcPressureLevel();
							if (level == 3) {
								dataHttp.setBp_sbp(bloodpress_high+"");
								dataHttp.setBp_dbp(bloodpress_low+"");
								tv_xueya_data.setText(high + "/" + low);
							}else if(level == 1){
								ViewInject.toast(aty, getString(R.string.add_press_high));
							}else{
								ViewInject.toast(aty, getString(R.string.add_press_false));
							}
						}
					});
			break;
		case R.id.ll_bp_pulse:
			MoliUtils.setWindowAlpha(aty, 0.5f);
			pulse_PickerDialog.showAtLocation(ll_bp_pulse, Gravity.BOTTOM,
					0, 0);
			ArrayList<String> current_pluse = new ArrayList<String>();
			current_pluse.add("80");
			
			pulse_PickerDialog.setCurrentValues(current_pluse);
			pulse_PickerDialog
					.setOnSingleSelectListener(new NumberPickerDialog.OnSingleSelectListener() {
						@Override
						public void onClick(String pulseValue) {
							// Values above 160 (level 3) or below 40 (level 2) are applied only
							// after the user confirms in showHeartRate; for example, 180 triggers
							// the confirmation, while 80 is applied at once.
							pulse= StringUtils.toInt(pulseValue, 0);
							pluse_level=calcPulseLevel(pulse);
							
							if(pluse_level == 2){
								showHeartRate(R.string.add_hreat_low,pulseValue);
							}else if(pluse_level == 3){
								showHeartRate(R.string.add_hreat_press,pulseValue);
							}else{
								tv_bp_pulse.setText(pulseValue);
								dataHttp.setBp_pulse(pulseValue);
							}
						}
					});
			break;
		case R.id.scan_device:
			showActivity(aty,MoliBindEquipment.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 心率提醒
	 * @param resId  		提示内容
	 * @param pulseValue		心率值
	 */
	private void showHeartRate(int resId, final String pulseValue) {
		// Confirming applies the flagged pulse to both the label and the request. Cancelling only
		// empties the label, so isInputValid refuses to save until a new pick, and any earlier
		// pulse already in dataHttp stays.
		alertBuilder = new CustomDialog.DialogBuilder(aty);
		alertBuilder
				.setTitle("心率提示")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tv_bp_pulse.setText(pulseValue);
								dataHttp.setBp_pulse(pulseValue);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tv_bp_pulse.setText("");
								dialog.dismiss();
							}
						}).setMessage(resId);
		alertDialog = alertBuilder.create();
		// Touches outside do not dismiss the dialog, so one of its two buttons always decides.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * The wheel's lowest entry is 40, so level 2 needs a value under 40, which here can come only
	 * from the 0 default of an unparsable string.
	 */
	private int calcPulseLevel(int pulse){
		if (pulse > 160) {
			return 3;
		} else if (pulse < 40) {
			return 2;
		} else {
			return 1;
		}
	}
	
	/**
	 * 计算压力级别
	 * 
	 * @return
	 */
	private int calcPressureLevel() {
		// Any pair with systolic above diastolic is accepted whatever the numbers; otherwise a
		// systolic of 0 gives 1 and every other pair gives 2.
		if (bloodpress_high > bloodpress_low) {
			return 3;
		} else if (bloodpress_high == 0) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		// Validation reads the labels, not dataHttp, so a value counts only once its picker
		// callback has set the label.
		boolean flag = isInputValid();
		if (flag) {
			bpSubmitter = new DataSyncPresenter(aty, this);
			bpSubmitter.sendDataHttp(dataHttp,3);
		} else {
			ViewInject.toast(aty, this.getString(R.string.add_xueTang_check));
		}
	}

	private boolean isInputValid() {
		// The pressure text is trimmed but the pulse text is not; each is rejected when it is
		// empty or equals its placeholder pattern.
		String blood_pressure = tv_xueya_data.getText().toString().trim();
		if (blood_pressure.isEmpty() || "_ _ / _ _".equals(blood_pressure)) {
			return false;
		}
		String blood_pulse = tv_bp_pulse.getText().toString();
		if(blood_pulse.isEmpty() || "_ _".equals(blood_pulse)){
			return false;
		}
		return true;
	}

	@Override
	public void showProcess(boolean show) {

	}

	@Override
	public void showErrorInfo(int state, String errorMsg, String info) {
		ViewInject.toast(aty, errorMsg);
	}

	@Override
	public void onSuccess(Object result) {
		// Other result types are ignored and leave the screen open.
		if(result instanceof HttpRequestFlagMessage){
		MoliTaskBean task = ((HttpRequestFlagMessage)result).getTask();
		ViewInject.toast(aty, ((HttpRequestFlagMessage)result).getMessage());
		UserUtils.sendAction(aty, "ACTION_ADD_DATA");
			// The next screen receives the returned task as a Serializable under "task" and the
			// stored measurement time under "key_time"; finish() then removes this screen.
			Intent intent = new Intent(aty,MoliXueYaDynamic.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", task);
			intent.putExtras(bundle);
			intent.putExtra("key_time", dataHttp.getMeasuretime());// 测量时间
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the checkbox itself rather than isChecked; both agree, mapping checked to "1" and
		// unchecked to "0".
		if (cb_share.isChecked()) {
			dataHttp.setShare_flag("1"); // 分享标记
		} else {
			dataHttp.setShare_flag("0");
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page timing: onPageEnd and onPause here pair with onPageStart and onResume in
		// onResume under the same page name.
		MobclickAgent.onPageEnd("血压记录");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("血压记录");
		MobclickAgent.onResume(this);
	}
}
