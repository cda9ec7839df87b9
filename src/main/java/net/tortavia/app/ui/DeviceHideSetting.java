/*
 * Edits one device's per-user settings and saves them to the server: height, weight, daily step
 * target, stride length, and a sleep start and end time. At startup, two worker threads fetch the
 * account's family list and the device's stored settings. Each stores its JSON reply in a field
 * and posts a message to the shared main-thread handler, which parses the reply and fills the
 * labels. Until the device reply arrives, the screen shows local defaults. Picker dialogs change
 * the shared user object and time strings, and the save button sends them all in one request whose
 * reply the same handler reports.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zc.molihealth.R;

import java.util.Calendar;
import java.util.HashMap;

import net.tortavia.app.AppConfig;
import net.tortavia.app.AppContext;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHideSetting extends BaseActivity implements View.OnClickListener {

	private TextView backText;
	TextView saveText, targetText, strideText, weightText, heightText;
	private LinearLayout memberLayout, targetLayout, strideLayout, weightLayout, heightLayout;
	private LinearLayout startSleepLayout, stopSleepLayout;
	ProgressBar progressBar ;
	TextView editorMemberText,  startTimeText, stopTimeText;
	/**
	 * Sleep times are kept as already formatted strings from ToastUtils.formatTime or parseTime
	 * and are sent to the server exactly as held.
	 */
	String startSleepTime, endSleepTime;
	User user;
	private NumberPicker numberPicker;
	private AlertDialog pickerDialog;
	/**
	 * These are the fallbacks used when a stored value is missing or unparsable. defaultTarget
	 * also tracks the last loaded or chosen target, so the target picker opens on it; currentHour
	 * and currentMinute are the clock time captured in initData.
	 */
	int defaultTarget = 10000, defaultFollowers = 65, defaultWeight = 60, defaultHeight = 170,
			currentHour, currentMinute;
	String userId = null;
	String deviceId = null;
	
	AppContext app;
	JSONObject familyJson;
	JSONObject deviceJson;
	JSONObject settingsJson;
	JSONArray memberArray;
	TextView[] textViews;
	String[] targetLabels;
	/**
	 * Index into stepTargetOptions reached by scrolling the target picker. It stays -1 until the
	 * wheel first moves, and confirm only applies a target when it is 0 or more.
	 */
	int selectedIndex = -1;
	/**
	 * Displayed values for the target wheel. Its range of 0 to 14 covers exactly these 15 entries,
	 * and the index mapping in showTargetPicker depends on this order.
	 */
	String[] stepTargetOptions = {"1000", "2000", "3000", "4000", "5000", "6000",
			"7000", "8000", "9000", "10000", "12000", "14000", "16000", "18000", "20000"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app must be set before initViews, because the load threads started there read the user
		// id from it.
		app = (AppContext) getApplication();
		setContentView(R.layout.devicehidesetting);
		initViews();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.device_hide_progress);
		saveText = (TextView) findViewById(R.id.device_hide_save);
		backText = (TextView) findViewById(R.id.device_hide_back);
		memberLayout = (LinearLayout) findViewById(R.id.device_linearhide_member);
		targetText = (TextView) findViewById(R.id.device_hide_target);
		strideText = (TextView) findViewById(R.id.device_hide_stride);
		weightText = (TextView) findViewById(R.id.device_hide_weight);
		editorMemberText = (TextView) findViewById(R.id.device_editor_member);
		stopTimeText = (TextView) findViewById(R.id.show_stop_time);
		startTimeText = (TextView) findViewById(R.id.show_start_time);
		heightText = (TextView) findViewById(R.id.device_hide_height);
		heightLayout = (LinearLayout) findViewById(R.id.linear_hide_height);
		targetLayout = (LinearLayout) findViewById(R.id.device_linear_target);
		strideLayout = (LinearLayout) findViewById(R.id.linear_hide_stride);
		weightLayout = (LinearLayout) findViewById(R.id.linear_hide_weight);
		startSleepLayout = (LinearLayout) findViewById(R.id.linear_start_sleeptime);
		stopSleepLayout = (LinearLayout) findViewById(R.id.linear_stop_sleeptime);
		// The family request needs only the logged-in user id, so it is started before the intent
		// extras are read.
		loadFamilyMembers(false);
		userId=getIntent().getStringExtra("userId");
		deviceId=getIntent().getStringExtra("deviceID");
		// The settings lookup is keyed by the target user and device passed in by the caller.
		loadDeviceMembers(true, userId, deviceId);
		// Save stays hidden while loading; the 0x77, 0x99 and 0x100 handler cases show it again.
		progressBar.setVisibility(View.VISIBLE);
		saveText.setVisibility(View.GONE);
		// Creating user after the threads start still works, because their replies reach the
		// handler on the main thread only after onCreate returns.
		user = new User();
		initData();
	}

	private void initData() {
		// Both time pickers open at this captured time rather than at the stored sleep times.
		Calendar c = Calendar.getInstance();
		currentHour = c.get(Calendar.HOUR_OF_DAY);
		currentMinute = c.get(Calendar.MINUTE);
		editorMemberText.setText(app.getLoginUser().getAccount());
		user.setFollowers(defaultFollowers);
		user.setTarget(defaultTarget);
		user.setHeight(defaultHeight);
		user.setWeight(defaultWeight);
		heightText.setText(user.getHeight() + "cm");
		targetText.setText(user.getTarget() + "步");
		// The stride starts as a value derived from the default height; the server's steplength
		// replaces it when the device reply arrives.
		user.setBuFu(ContactDataUtil.getStrideLength(user.getHeight()));
		strideText.setText(ContactDataUtil.getStrideLength(user.getHeight()) +"cm");
		weightText.setText(user.getWeight() + "kg");
		startSleepTime = ToastUtils.formatTime(currentHour, currentMinute);
		endSleepTime = ToastUtils.formatTime(currentHour, currentMinute);
		stopTimeText.setText(endSleepTime);
		startTimeText.setText(startSleepTime);
		textViews = new TextView[3];
		saveText.setOnClickListener(this);
		backText.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		targetLayout.setOnClickListener(this);
		strideLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		startSleepLayout.setOnClickListener(this);
		stopSleepLayout.setOnClickListener(this);
	}

	/**
	 * Runs the getUserFamilySelf request off the main thread. The reply is written to familyJson
	 * before 0x44 is posted, so the handler reads the stored value. Failures post whatever message
	 * ApiClient.handleException builds.
	 */
	private void loadFamilyMembers(boolean isRefresh) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = AppConfig.URL_HOST;
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "getUserFamilySelf");
							put("userid", app.getUserId());
							put("pic", "all");
						}
					};
					familyJson = ApiClient.post(app, url, params).getObject();
					handler.sendEmptyMessage(0x44);
				} catch (Exception e) {
					handler.sendMessage(ApiClient.handleException(DeviceHideSetting.this, e));
				}
			}
		}).start();
	}

	/**
	 * Fetches the stored settings for userid on deviceID with the getdeveiceMemnager action. The
	 * reply goes to deviceJson and is then announced with 0x77.
	 */
	private void loadDeviceMembers(boolean isRefresh, final String userid, final String deviceID) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = AppConfig.URL_HOST;
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "getdeveiceMemnager");
							put("userid", app.getUserId());
							put("foruserid", userid);
							put("deviceID", deviceID);
						}
					};
					deviceJson = ApiClient.post(app, url, params).getObject();
					handler.sendEmptyMessage(0x77);
				} catch (Exception e) {
					handler.sendMessage(ApiClient.handleException(DeviceHideSetting.this, e));
				}
			}

		}).start();
	}
	
	
	/**
	 * Created on the main thread, so every case below runs there and may touch views. Cases: 0x44
	 * family list, 0x77 device settings, 0x88 load error, 0x99 save reply, 0x100 error text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0x44: {
					try {
						if (familyJson != null && familyJson.length() != 0) {
							// Names are kept only for a reply with resultcode 1. A member whose
							// name comes back null leaves a null slot at that index in
							// targetLabels.
							if (familyJson.getInt("resultcode") == 1) {
								memberArray = familyJson.getJSONArray("List");
								targetLabels = new String[memberArray.length()];
								JSONObject object;
								String name;
								for (int i = 0; i < memberArray.length(); i++) {
									object = memberArray.getJSONObject(i);
									name =ContactDataUtil.getName(object);
									if (name != null ) {
										targetLabels[i] = name;
									} 
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}break;
				
				case 0x77: {
					// Controls are restored first, so the screen leaves its loading state whether
					// or not the reply holds data.
					progressBar.setVisibility(View.GONE);
					saveText.setVisibility(View.VISIBLE);
					if (deviceJson != null && deviceJson.length() != 0) {
						try {
							// Each number falls back to its default through ApiClient.toInt. A
							// missing key throws, which skips the remaining fields, but the labels
							// below still refresh with whatever was set.
							settingsJson = deviceJson.getJSONObject("List");

							user.setHeight(ApiClient.toInt(settingsJson.getString("height"), defaultHeight));
							user.setWeight(ApiClient.toInt(settingsJson.getString("weight"), defaultWeight));
							user.setTarget(ApiClient.toInt(settingsJson.getString("target"), defaultTarget));
							// Kept in step with the loaded target so the target picker opens on
							// it.
							defaultTarget = user.getTarget();
							// The stride fallback is computed from the height just loaded, not the
							// default height.
							user.setBuFu(ApiClient.toInt(settingsJson.getString("steplength"), ContactDataUtil.getStrideLength(user.getHeight())));
							startSleepTime = ToastUtils.parseTime(settingsJson.getString("startSleepTime"), 90);
							endSleepTime = ToastUtils.parseTime(settingsJson.getString("endSleepTime"), 30);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						heightText.setText(user.getHeight() + "cm");
						targetText.setText(user.getTarget() + "步");
						strideText.setText(user.getBuFu() + "cm");
						weightText.setText(user.getWeight() + "kg");
						stopTimeText.setText(endSleepTime);
						startTimeText.setText(startSleepTime);
					} else {
						// Reached for a null or empty reply; the labels keep the defaults from
						// initData.
						ToastUtils.showToastRes(DeviceHideSetting.this, R.string.no_device_msg);
					}
				} break;
				case 0x88:
					ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.error_load);
					break;
				case 0x99: {
					progressBar.setVisibility(View.GONE);
					saveText.setVisibility(View.VISIBLE);
					// resultcode 1 means saved and 101 means a parameter error; any other code is
					// shown as an update error. A reply that is not a JSON object with an int
					// resultcode shows the network message.
					if (msg.obj != null) {
						try {
							JSONObject resultJson = (JSONObject) msg.obj;
							if (resultJson.getInt("resultcode") == 1)
								ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.update_day_success);
							else if (resultJson.getInt("resultcode") == 101)
								ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.error_parameter);
							else
								ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.error_update);
						} catch (Exception e) {
							ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.exception_network);
						}
					} else
						ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.error_update);
				} break;

				case 0x100:
					progressBar.setVisibility(View.GONE);
					saveText.setVisibility(View.VISIBLE);
					// msg.obj is an optional error string; without it a generic save error is
					// shown.
					if (msg.obj != null)
						ToastUtils.showToast(DeviceHideSetting.this, (String) msg.obj);
					else
						ToastUtils.showMessageRes(DeviceHideSetting.this, R.string.error_save);
					break;
				
			}
		}
	};

	/**
	 * Sends every current value in one set801 request. The values are read on the worker thread
	 * when the map is built, so edits made after tapping save can still be included.
	 */
	private void saveSettings() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("startSleepTime", startSleepTime);
							put("userid", app.getUserId());
							put("foruserid", userId);
							put("deviceID", deviceId);
							put("action", "set801");
							put("endSleepTime", endSleepTime);
							put("height", user.getHeight());
							put("weight", user.getWeight());
							put("target", user.getTarget());
							put("steplength", user.getBuFu());
						}
					};
					JSONObject responseJson = ApiClient.post(app, AppConfig.URL_HOST, params).getObject();
					Message message = new Message();
					message.what = 0x99;
					message.obj = responseJson;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendMessage(ApiClient.handleException(DeviceHideSetting.this, e));
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_hide_back:
			finish();
			break;
		case R.id.device_hide_save:
			// The request runs on its own thread, so hiding save right after it does not wait for
			// the reply; 0x99 or the error message shows it again.
			saveSettings();
			progressBar.setVisibility(View.VISIBLE);
			saveText.setVisibility(View.GONE);
			break;
		case R.id.device_linear_target:
			showTargetPicker();
			break;
		case R.id.linear_hide_weight:
			showWeightPicker();
			break;
		case R.id.linear_hide_height:
			showHeightPicker();
			break;
		case R.id.linear_start_sleeptime:
			showStartTimePicker();
			break;
		case R.id.linear_stop_sleeptime:
			showStopTimePicker();
			break;
		}
	}

	/**
	 * Offers heights from 120 to 250 cm, opening on the current height or on 170 when the height
	 * is 0.
	 */
	private void showHeightPicker() {
		numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(120);
		numberPicker.setMaxValue(250);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (user.getHeight() == 0) {
			numberPicker.setValue(170);
		} else {
			numberPicker.setValue(user.getHeight());
		}
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
		pickerDialog = new AlertDialog.Builder(this).setTitle("修改身高 (cm)")
			.setView(numberPicker).setCancelable(true)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only this button, labelled as the confirm, applies the value; the other button
				// just closes the dialog.
				user.setHeight(numberPicker.getValue());
				heightText.setText(user.getHeight() + "cm");
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		pickerDialog.show();
	}

	/**
	 * Same flow as the height picker, with a range of 10 to 100 kg and 60 as the opening value
	 * when the weight is 0.
	 */
	private void showWeightPicker() {
		numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(10);
		numberPicker.setMaxValue(100);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		if (user.getWeight() == 0) {
			numberPicker.setValue(60);
		} else {
			numberPicker.setValue(user.getWeight());
		}

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});

		pickerDialog = new AlertDialog.Builder(this).setTitle("修改体重 (kg)")
			.setView(numberPicker).setCancelable(true)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					user.setWeight(numberPicker.getValue());
					weightText.setText(user.getWeight() + "kg");
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		pickerDialog.show();
	}

	
	private void showTargetPicker() {
		numberPicker = new NumberPicker(this);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(14);
		
		numberPicker.setDisplayedValues(stepTargetOptions);
		numberPicker.setFocusable(false);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				
		// Map the current target to its index in stepTargetOptions
		if (defaultTarget == 0) {
			numberPicker.setValue(10000);
		} else {
			// Targets up to 10000 map by thousands: 8000 gives 8000/1000-1 = 7, which is the entry
			// "8000". Larger targets round up to the next entry: 15000 falls under 16000, giving
			// index 12.
			if (defaultTarget <= 10000) {
				numberPicker.setValue(defaultTarget / 1000 - 1);
			} else if (defaultTarget <= 12000) {
				numberPicker.setValue(10);
			} else if (defaultTarget <= 14000) {
				numberPicker.setValue(11);
			} else if (defaultTarget <= 16000) {
				numberPicker.setValue(12);
			} else if (defaultTarget <= 18000) {
				numberPicker.setValue(13);
			} else if (defaultTarget <= 20000) {
				numberPicker.setValue(14);
			}
		}

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Records the index only when the wheel moves.
				selectedIndex = newVal;
			}
		});

		pickerDialog = new AlertDialog.Builder(this).setTitle("修改目标(步)")
			.setView(numberPicker).setCancelable(true)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming without scrolling leaves selectedIndex at -1, so the target stays
					// unchanged.
					if (selectedIndex >= 0) {
						targetText.setText(stepTargetOptions[selectedIndex] + "步");
						int target = Integer.parseInt(stepTargetOptions[selectedIndex]);
						user.setTarget(target);
						defaultTarget = target;
					}
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
			}).create();
		pickerDialog.show();
	}


	private void showStopTimePicker() {	
		TimePickerDialog pickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {  
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hours 1 to 23 are accepted; a pick at hour 0 keeps the previous end time.
                if (hourOfDay > 0 && hourOfDay < 24 && minute >= 0 && minute < 60) {	
                	endSleepTime = ToastUtils.formatTime(hourOfDay, minute);
                	stopTimeText.setText(endSleepTime);
                }
            }  
        }, currentHour, currentMinute, true);
		pickerDialog.setCancelable(true);
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.show();
	}

	/**
	 * Same as the stop-time picker, but it writes startSleepTime and its label.
	 */
	private void showStartTimePicker() {	
		TimePickerDialog pickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {  
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (hourOfDay > 0 && hourOfDay < 24 && minute >= 0 && minute < 60) {	
                	startSleepTime = ToastUtils.formatTime(hourOfDay, minute);
                	startTimeText.setText(startSleepTime);
                }
            }  
        }, currentHour, currentMinute, true);
		pickerDialog.setCancelable(true);
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.show();
	}
	
}
