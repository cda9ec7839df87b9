/*
 * Collects one blood pressure reading (systolic, diastolic and pulse) for a user and saves it to
 * the server. onAttach requires the host activity to implement DataCallback, and onCreateView
 * takes the day and target user from the intent and stamps the form with the current time. A
 * shared text watcher enables the save button only while all three fields are filled. submitData
 * shows a progress dialog and sends "addbpdata". On success the listener clears the form,
 * broadcasts to the index screen and passes the measured day to the host; on failure it only
 * closes the dialog and shows a toast.
 */
package net.tortavia.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import org.json.JSONObject;
import net.velsaro.app.util.ToastUtils;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.util.ActivityUtil;

public class XueYaAddDataFragment extends Fragment implements
		TextWatcher, View.OnClickListener {
	private static final String BLOOD_PRESSURE_URI = "http://health.example:8866/act/json_201411/bloodpressure.jsp";

	private View rootView;
	Activity activity;
	/**
	 * Set in onAttach; the success listener calls it to report the saved day.
	 */
	DataCallback callback;
	/**
	 * Created in submitData; both listeners dismiss it, so they rely on submitData having run
	 * first.
	 */
	ProgressDialog progress;
	private AppContext appContext;

	private EditText sbpInput, dbpInput, pulseInput;
	Button saveButton;
	private TextView dateText;
	private Intent intent;
	// 当前日期
	private String time;
	private String userId = "";

	/**
	 * 当前时间
	 *
	 * @return 返回当前时间
	 */
	public String currentTimestamp() {
		// The pattern gives 19 characters with the date first, so its first 10 characters are the
		// day, which the success listener cuts out.
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dt);
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);

		// Failing here stops a host without DataCallback before the success listener would need
		// the callback.
		if (!(act instanceof DataCallback)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callback = (DataCallback) act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_health_xueya_adddata, null);
		activity = getActivity();
		appContext = (AppContext) activity.getApplication();

		intent = activity.getIntent();
		// Sent as nowdate; the measurement time is taken separately from the date label.
		time = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");

		bindViews();

		return rootView;
	}

	private void bindViews() {
		saveButton = (Button) rootView.findViewById(R.id.btn_save_data);
		dbpInput = (EditText) rootView.findViewById(R.id.et_xueya_cout_dbp);
		sbpInput = (EditText) rootView.findViewById(R.id.et_xueya_cout_sbp);
		pulseInput = (EditText) rootView.findViewById(R.id.et_xueya_cout_pulse);
		dateText = (TextView) rootView.findViewById(R.id.xueya_input_tv_date);

		// The label is set only once, when the view is created, so a reading saved later still
		// carries the time the form was opened.
		String date = currentTimestamp();
		dateText.setText(date);

		dbpInput.addTextChangedListener(this);
		sbpInput.addTextChangedListener(this);
		pulseInput.addTextChangedListener(this);

		saveButton.setOnClickListener(this);
	}

	public void submitData() {
		progress = ActivityUtil.showProgressDialog(activity);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "addbpdata");
		params.put("nowdate", time);
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		params.put("bp_sbp", "" + sbpInput.getText().toString());
		params.put("bp_dbp", "" + dbpInput.getText().toString());
		params.put("bp_pulse", "" + pulseInput.getText().toString());
		// The measurement time comes from the label text, not from the time extra.
		params.put("bp_measuretime", dateText.getText().toString());

		appContext.requestJsonWithErrorListener(
				BLOOD_PRESSURE_URI, params,
				new AddSuccessListener(this),
				new AddErrorListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_data:
			submitData();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each setText fires afterTextChanged. With empty fields inputsFilled is false, so the button
	 * is disabled.
	 */
	final void clearInputs() {
		sbpInput.setText("");
		dbpInput.setText("");
		pulseInput.setText("");
	}

	private boolean inputsFilled() {
		// Only the systolic field is trimmed; diastolic and pulse count as filled with any
		// character, spaces included.
		return !(sbpInput.getText().toString().trim().isEmpty()
				|| dbpInput.getText().toString().isEmpty() || pulseInput
					.getText().toString().isEmpty());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// The button is enabled only while all three fields pass inputsFilled.
		saveButton.setEnabled(inputsFilled());
	}

	/**
	 * Send action to index fragment
	 */
	final void sendIndexBroadcast() {
		// Sent through the host activity to receivers registered for this action string, carrying
		// the code in the "action" extra.
		Intent intent = new Intent();
		intent.setAction("com.zc.molihealth.INDEX");
		intent.putExtra("action", 131126);
		activity.sendBroadcast(intent);
	}

	/** 保存成功: 清空输入, 通知首页, 回到动态页显示那天 */
	static class AddSuccessListener implements Response.Listener<JSONObject> {
		private final XueYaAddDataFragment fragment;

		AddSuccessListener(XueYaAddDataFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResponse(JSONObject response) {
			XueYaAddDataFragment f = fragment;
			// Dismissed first, so the dialog closes on both the failure and success paths.
			f.progress.dismiss();
			// A null reply or a false or missing "type" shows the server message, or a generic
			// one, and keeps the inputs so the user can try again.
			if (response == null || !response.optBoolean("type")) {
				ToastUtils.showText(f.activity, response == null ? "发生未知错误" : response.optString("msg", "发生未知错误"));
				return;
			}
			ToastUtils.showText(f.activity, response.optString("msg", "保存成功"));
			// Takes the day part of the "yyyy-MM-dd HH:mm:ss" label; clearInputs leaves the label
			// alone, so the day is the same before or after it.
			String date = f.dateText.getText().toString().substring(0, 10);
			f.clearInputs();
			f.sendIndexBroadcast();
			// Hands the saved day to the host activity through DataCallback.
			f.callback.onDateSelected(date);
		}
	}

	static class AddErrorListener implements Response.ErrorListener {
		private final XueYaAddDataFragment fragment;

		AddErrorListener(XueYaAddDataFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the dialog and keeps the typed values, so the user can press save again.
			fragment.progress.dismiss();
			ToastUtils.showText(fragment.activity, "网络暂时搞不定");
		}
	}
}
