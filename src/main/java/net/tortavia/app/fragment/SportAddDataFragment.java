/*
 * Collects one exercise entry and posts it to the sports service, along with kcal and step figures
 * worked out from per-hour tables. The sport is picked in a separate screen and the duration in a
 * 24-hour time dialog. The chosen sport comes back as a Message on the static updateHandler, which
 * turns the message code into sportType. submitData parses the duration text into hours and feeds
 * it, with sportType, to calcKcal and calcSteps. A successful save clears the inputs, sends the
 * index broadcast and finishes the host activity; a failed save only shows a toast and keeps the
 * inputs.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.tortavia.app.AppContext;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.SelectSportActivity;
import net.tortavia.app.ui.util.ActivityUtil;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 运动数据录入 Fragment
 */
public class SportAddDataFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	
	Activity activity;
	DataCallback callbacks;
	private AppContext appContext;
	
	Button saveButton;
	TextView timeText;
	TextView sportText;
	private TextView dateText;
	
	ProgressDialog progressDialog;
	
	private Intent intent;
	private String time;
	/**
	 * Identifies whose data is being recorded. It is read from the host intent's key_userid extra
	 * and sent as foruserid, while the logged-in user's own id comes from AppContext.
	 */
	private String userId = "";
	
	/*
	 * 颜色列表
	 */
	private final int[] colors = new int[]{
			R.color.sleep_zlcolor1,
			R.color.sleep_zlcolor2,
			R.color.sleep_zlcolor3,
			R.color.sleep_zlcolor4
	};
	

	/*
	 * 运动项目每小时燃烧的大卡数
	 */
	private int[] kcalPerUnit = {87, 402, 500, 469, 436, 469, 201, 402, 469};

	/*
	 * 运动项目每小时产生的步数
	 */
	private int[] stepsPerUnit = {4047, 18698, 23256, 21814, 20279, 21814, 9349, 18698, 21814};
	
	/**
	 * sportType is 1-based, but kcalPerUnit and stepsPerUnit are 0-based, so callers subtract one;
	 * the default of 1 selects the first entry of both tables.
	 */
	int sportType = 1;
	
	public String formatNow() {
        Date date = new Date();
        // Uses the device's default locale; the result fills dateText and is later sent unchanged
        // as uploadtime.
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return datetime;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 保证activity实现了callback接口，否则抛出异常
		if (!(activity instanceof DataCallback))
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		
		callbacks = (DataCallback) activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_health_sport_adddata, null);
		
		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		intent = activity.getIntent();

		// key_time is forwarded unchanged as the nowdate parameter when saving.
		time = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");
		
		initViews();
		
		return rootView;
	}

	private void initViews() {
		saveButton = (Button) rootView.findViewById(R.id.btn_save_data);
		timeText = (TextView) rootView.findViewById(R.id.sport_input_tv_cxtime);
		sportText = (TextView) rootView.findViewById(R.id.sport_input_tv_xm);
		dateText = (TextView) rootView.findViewById(R.id.sports_input_tv_date);
		dateText.setText(formatNow());

		((RelativeLayout) rootView.findViewById(R.id.sport_input_ll_xm))
				.setOnClickListener(this);

		((RelativeLayout) rootView.findViewById(R.id.sport_input_ll_cxtime))
				.setOnClickListener(this);

		saveButton.setOnClickListener(this);

		// 接收选择的运动项目
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes are offset by 1000: what = 1003 gives sportType 3, whose label is
				// index 2 of the old_health_sports array. The handler is static, so messages can
				// reach it without a fragment reference until onDestroy clears it.
				sportType = msg.what - 1000;
				sportText.setText(getResources().getStringArray(R.array.old_health_sports)[sportType - 1]);
			}
		};
	}

	/*
	 * 运动数据录入
	 */
	public void submitData() {
		// For "01:30", parseDuration returns 1.5, giving hours, the unit the per-hour tables
		// expect.
		double duration = parseDuration(timeText.getText().toString());	//获取持续时间
		
		// With duration 1.5 and sportType 2 (index 1), kcal is 1.5 × 402 = "603" and steps are 1.5
		// × 18698 = "28047".
		String kcal = calcKcal(duration, sportType - 1);
		String steps = calcSteps(duration, sportType - 1);

		progressDialog = ActivityUtil.showProgressDialog(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "savesports");

		params.put("nowdate", time);
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);

		params.put("uploadtime", dateText.getText().toString());
		params.put("xiangmu", "" + sportType);
		params.put("xiangmu_kcal", kcal);
		// Sent as the decimal hour value, e.g. "1.5", not as the HH:mm text the user sees.
		params.put("cxtime", "" + duration);
		params.put("xiangmu_steps", steps);

		appContext.requestJsonWithErrorListener("http://service.example:8866/act/json_201411/sports.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed first in both listeners, so the dialog closes whether the
						// request succeeds or fails.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (response == null) {
							ToastUtils.showText(appContext, "网络暂时搞不定");
							return;
						}

						if (!response.optBoolean("type")) {
							ToastUtils.showText(appContext, response.optString("msg", "暂时未有信息"));
							return;
						}

						// Runs only after the server reports type true; a null reply or a false
						// type returns earlier and leaves the inputs in place for a retry.
						clearInputs();
						sendIndexBroadcast();
						SportAddDataFragment.this.activity.finish();	//结束当前Activity
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showText(appContext, "网络暂时搞不定");
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// This only ever enables the button; an invalid state leaves it however it was before.
		if (isInputValid()) {
			saveButton.setEnabled(true);
		}
	}
	
	/*
	 * 根据运动时间和运动项目id计算步数
	 */
	private String calcSteps(double duration, int type) {
		// The int cast drops the fraction: 0.75 h of the first sport is 0.75 × 4047 = 3035.25,
		// sent as "3035".
		return String.valueOf((int) (duration * stepsPerUnit[type]));
	}
	
	private String calcKcal(double duration, int type) {
		// Locale.US fixes '.' as the decimal separator and grouping is off, so 0.75 h × 87 is sent
		// as "65.25"; at most two fraction digits are kept.
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(2);
		return format.format(duration * kcalPerUnit[type]);
	}
	
	/*
	 * 从运动持续时间的String类型格式化为double类型
	 */
	private double parseDuration(String s) {
		double result;
		// Expects "HH:mm" as written by showTimePicker. "00:45" takes the else branch and gives 45
		// / 60 = 0.75, while "02:15" gives 2 + 15 / 60 = 2.25.
		String[] ds = s.split(":");
		if (!ds[0].equals("00")) {
			result = Double.parseDouble(ds[0]) + Double.parseDouble(ds[1]) / 60;
		} else {
			result = Double.parseDouble(ds[1]) / 60;
		}
		return result;
	}
	
	/*
	 * 弹出滑动时间选择器
	 */
	private void showTimePicker() {
		// Opens at 0:30 in 24-hour mode, so the hour and minute fields are read as a length of
		// time rather than a clock time.
		TimePickerDialog timePicker = new TimePickerDialog(
				activity,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(
							android.widget.TimePicker view,
							int hourOfDay,
							int minute) {
						// Zero-padded with Locale.US so parseDuration gets two ASCII digit fields
						// split by a colon.
						timeText.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
					}
				},
				0,
				30,
				true);
		timePicker.setCancelable(true);
		timePicker.setCanceledOnTouchOutside(true);
		timePicker.show();
	}

	/*
	 * 打开选择运动项目的Activity
	 */
	private void openSportSelector() {
		Intent intent = new Intent();
		intent.setClass(activity, SelectSportActivity.class);
		// Started without a request for a result; sportText changes only through messages on
		// updateHandler.
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save_data:
			submitData();
			break;
		case R.id.sport_input_ll_cxtime:
			showTimePicker();
			break;
		case R.id.sport_input_ll_xm:
			openSportSelector();
			break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateHandler != null) {
			// Drops pending messages and nulls the static reference, so no later message reaches
			// this destroyed fragment's views.
			updateHandler.removeCallbacksAndMessages(null);
			updateHandler = null;
		}
	}
	
	public static Handler updateHandler = null;
	
	final void clearInputs() {
		timeText.setText("");
		sportText.setText("");
	}
	
	final boolean isInputValid() {
		// Both a duration and a sport label must be present; onResume uses this check to enable
		// saving.
		return !timeText.getText().toString().trim().isEmpty()
				&& !sportText.getText().toString().isEmpty();
	}
	
	/**
	 * 发送刷新通知，刷新首页数据
	 */
	final void sendIndexBroadcast() {
		Intent intent = new Intent();
		// The broadcast is sent just before the activity finishes, and the finish does not wait
		// for any receiver to handle it.
		intent.setAction("com.zc.molihealth.INDEX");
		intent.putExtra("action", 131126);
		activity.sendBroadcast(intent);
	}
	
}
