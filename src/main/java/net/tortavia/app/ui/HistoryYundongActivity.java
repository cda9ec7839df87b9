/*
 * Shows exercise history as one line of daily kcal values on a chart whose x axis has 31 slots.
 * The data comes from the "data" extra as a JSON array string, or, when "hand" is true, from a
 * server request over the "start" to "end" range answered through SportsListCallback.
 * buildChartData reverses the array so that its first element sits at the right, and it returns
 * null when given no text. setupChart then styles the axes and sets the data. The progress dialog
 * shown before the request is dismissed by the callback, or at the latest in onDestroy.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import net.velsaro.app.util.ToastUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryYundongActivity extends BaseActivity {

	private AppContext appContext;
	/**
	 * Package-private so SportsListCallback can dismiss it.
	 */
	ProgressDialog progressDialog;

	private String startTime = "";
	private String endTime = "";
	private String forUserId = "";
	private String headPic = "";
	private String userName = "";

	private LineChart chart;

	private Typeface fontRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yundong_history);
		fontRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		initViews();
	}

	private void initViews() {
		appContext = (AppContext) getApplicationContext();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		Intent intent = getIntent();
		if (intent != null) {
			forUserId = intent.getStringExtra("key_userid");
			headPic = intent.getStringExtra("key_headpic");
			userName = intent.getStringExtra("key_username");
		}

		ImageView menu = (ImageView) findViewById(R.id.ivLeftMenu);
		menu.setImageResource(R.drawable.family_back);

		ImageView headpic = (ImageView) findViewById(R.id.iv_headpic);
		headpic.setVisibility(View.INVISIBLE);
		TextView _userName = (TextView) findViewById(R.id.tv_head_name);
		_userName.setTextColor(getResources().getColor(R.color.white));

		_userName.setText(userName);

		chart = (LineChart) findViewById(R.id.chart);

		boolean hand = intent.getBooleanExtra("hand", false);
		if (hand) {
			startTime = intent.getStringExtra("start");
			endTime = intent.getStringExtra("end");
			// Only this path needs startTime and endTime; the other path leaves them empty.
			progressDialog.show();
			requestHistory();
		} else {
			String history = intent.getStringExtra("data");
			LineData ld = buildChartData(history);
			// buildChartData returns null for a null or empty extra, so in that case the chart is
			// left without data or axis setup.
			if (ld != null) {
				setupChart(ld);
			}
		}

	}

	/**
	 * Sends action getsportslist with the logged-in id from AppContext as userid and the
	 * key_userid extra as foruserid; the reply goes to SportsListCallback.
	 */
	private void requestHistory() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getsportslist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", forUserId);
		params.put("starttime", startTime);
		params.put("endtime", endTime);

		appContext.requestJson("http://api.health.example:8866/act/json_201411/sports.jsp", params,
				new SportsListCallback(this));
	}

	private LineData buildChartData(String history) {
		// Stays null unless history is non-empty; a non-empty but malformed string still yields a
		// LineData with an empty series.
		LineData ld = null;
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		if (!StringUtils.isEmpty(history)) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(history);
				int length = 0;
				// Caps the read at 31 elements, one per label slot; with 40 elements, element 0
				// plots at x 30, element 30 at x 0, and elements 31 to 39 are ignored.
				if (jsonArray.length() > 31) {
					length = 31;
				} else {
					length = jsonArray.length();
				}
				for (int i = length - 1; i >= 0; i--) {
					JSONObject obj = jsonArray.optJSONObject(i);
					if (obj != null) {
						// The x index runs backwards from the array order, so the first element
						// plots furthest right. For example, 5 elements get indices 4,3,2,1,0.
						// Entries are added in ascending x order.
						Entry he1 = new Entry((float) (obj.optDouble("kcal", 0)), length - 1 - i);
						valsComp1.add(he1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The 31 labels "1" to "31" are added whatever the array length, so the axis width
			// never depends on the data.
			for (int i = 0; i < 31; i++) {
				xVals.add((i + 1) + "");
			}

			LineDataSet set1;

			set1 = new LineDataSet(valsComp1, "运动热量值 ");
			set1.setLineWidth(2.5f);
			set1.setCircleRadius(4.5f);
			set1.setHighLightColor(Color.rgb(244, 117, 117));
			set1.setDrawValues(false);

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			ld = new LineData(xVals, dataSets);
		}
		return ld;
	}

	protected void setupChart(LineData data) {

		chart.setDescription("");
		chart.setDrawGridBackground(false);
		XAxis xl = chart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTypeface(fontRegular);
		xl.setDrawGridLines(false);
		xl.setDrawAxisLine(true);
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTypeface(fontRegular);
		leftAxis.setLabelCount(12, false);
		// Both axes top out at 1000, so kcal values share one fixed scale on the left and right.
		leftAxis.setAxisMaxValue(1000f);
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setTypeface(fontRegular);
		rightAxis.setLabelCount(12, false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMaxValue(1000f);

		chart.setData(data);
		// 动画
		chart.animateX(750);
	}

	public void openMenu(View view) {
		finish();
	}

	/**
	 * Dismisses a dialog that may still be showing before the window goes away, for example when
	 * the user leaves during the request.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/** 所选日期范围内每天的运动热量 */
	static class SportsListCallback implements Response.Listener<JSONObject> {
		private final HistoryYundongActivity activity;

		SportsListCallback(HistoryYundongActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// A reply that arrives while the activity is finishing is dropped, so no toast or
			// chart update runs on a closing screen.
			if (activity.isFinishing()) {
				return;
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			// A false or missing "type" is a failure; the server's "msg" is shown if present,
			// otherwise a generic error text.
			if (response == null || !response.optBoolean("type")) {
				ToastUtils.showToast(activity, response == null ? "发生未知错误" : response.optString("msg", "发生未知错误"));
				return;
			}
			// A missing "jsonarray" is passed on as an empty string.
			JSONArray days = response.optJSONArray("jsonarray");
			activity.setupChart(activity.buildChartData(days == null ? "" : days.toString()));
		}
	}
}
