/*
 * Records one blood glucose reading, together with the meal time it relates to, and posts it to
 * the blood glucose service. The meal time is picked from a fixed list, and its position plus one
 * becomes timeType. The value comes from an EditText whose edits toggle the save button. A
 * successful save clears the inputs, sends the index broadcast and finishes the host activity,
 * while failures only show a toast.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.util.ActivityUtil;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 血糖数据录入 Fragment
 */
public class XueTangAddDataFragment extends Fragment implements TextWatcher,
		View.OnClickListener {
	private View rootView;

	Activity activity;
	DataCallback callbacks;
	private AppContext appContext;

	private EditText glucoseEdit;
	Button saveButton;
	TextView timeText;
	private TextView timeDateText;

	/**
	 * The 1-based position in mealTimes; the default of 1 sends the first entry's code even if no
	 * choice has been made.
	 */
	int timeType = 1;
	String mealTimes[] = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前" };
	ProgressDialog progressDialog;

	private Intent intent;
	private String time;
	private String userId = "";

	/*
	 * 颜色列表
	 */
	private final int[] colors = new int[] { R.color.sleep_zlcolor1,
			R.color.sleep_zlcolor2, R.color.sleep_zlcolor3,
			R.color.sleep_zlcolor4 };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// 保证activity实现了callback接口，否则抛出异常
		if (!(activity instanceof DataCallback))
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");

		callbacks = (DataCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_health_xuetang_adddata, null);

		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		intent = activity.getIntent();

		// key_time is forwarded as nowdate and key_userid as foruserid when saving.
		time = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");

		initViews();

		return rootView;
	}

	private void initViews() {
		saveButton = (Button) rootView.findViewById(R.id.btn_save_data);
		glucoseEdit = (EditText) rootView.findViewById(R.id.et_xuetang_cout_bg);
		timeText = (TextView) rootView.findViewById(R.id.et_glucose_input_time);
		timeDateText = (TextView) rootView
				.findViewById(R.id.tv_glucose_input_date);
		// Set once when the view is created and sent as bg_measuretime, so it records when the
		// screen opened, not when save was tapped.
		timeDateText.setText(formatNow());
		// Only the glucose field is watched, so the save button state is recomputed on each edit
		// of the value.
		glucoseEdit.addTextChangedListener(this);
		timeText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	public String formatNow() {
		Date date = new Date();
		// Uses the device's default locale for formatting.
		String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(date);
		return datetime;
	}

	/**
	 * 数据改变事件监听，判断是否都改变
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Saving is enabled only when both the value and a meal time are present.
		saveButton.setEnabled(isInputValid());
	}

	/*
	 * 血糖数据录入
	 */
	public void submitData() {

		progressDialog = ActivityUtil.showProgressDialog(activity);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "addbgdata");
		params.put("nowdate", time);
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);

		params.put("timetype", "" + timeType);
		// Sent exactly as typed; no numeric parsing or range check happens here.
		params.put("bloodglucosevalue", "" + glucoseEdit.getText().toString());
		params.put("bg_measuretime", timeDateText.getText().toString());

		appContext.requestJsonWithErrorListener(
				"http://service.example:8866/act/json_201411/bloodglucose.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Closed first in both listeners, so the dialog goes away whatever the
						// result.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (response == null) {
							ToastUtils.showText(appContext, "网络暂时搞不定");
							return;
						}

						if (!response.optBoolean("type")) {
							// Show the reason for the failure.
							ToastUtils.showText(appContext,
									response.optString("msg", "暂时未有信息"));
							return;
						}

						// Reached only when type is true; any other reply keeps the inputs so the
						// user can retry.
						clearInputs();
						sendIndexBroadcast();
						XueTangAddDataFragment.this.activity.finish();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_glucose_input_time:
			new AlertDialog.Builder(activity)
					.setCancelable(true)
					.setItems(mealTimes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							timeText.setText("" + mealTimes[which]);
							// which is the 0-based list position: picking the third entry (index
							// 2) sends timetype 3.
							timeType = which + 1;
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.btn_save_data:
			submitData();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	final void clearInputs() {
		glucoseEdit.setText("");
		timeText.setText("");
	}

	final boolean isInputValid() {
		return !glucoseEdit.getText().toString().trim().isEmpty()
				&& !timeText.getText().toString().isEmpty();
	}

	/**
	 * 发送刷新通知，刷新首页数据
	 */
	final void sendIndexBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.zc.molihealth.INDEX");
		intent.putExtra("action", 131126);
		// Sent just before the activity finishes, and the finish does not wait for any receiver to
		// handle it.
		activity.sendBroadcast(intent);
	}

}
