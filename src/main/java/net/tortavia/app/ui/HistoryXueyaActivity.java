/*
 * Shows blood-pressure history as two line series on one chart, with systolic values from bp_sbp
 * and diastolic values from bp_dbp. The history comes from one of two places. By default it is a
 * JSON array string in the "data" extra, drawn at once. When the "hand" extra is true, it is
 * fetched from the server over the "start" to "end" range, and the reply reaches BpListCallback.
 * Both paths meet in buildChartData, which turns the array into LineData, and then in setupChart,
 * which styles the axes and hands the data to the chart.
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

public class HistoryXueyaActivity extends BaseActivity {

	private AppContext appContext;
	/**
	 * Package-private so BpListCallback can dismiss it when the reply arrives.
	 */
	ProgressDialog progressDialog;

	/**
	 * Filled from the "start" and "end" extras only on the request path; the direct-data path
	 * leaves them empty.
	 */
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

		setContentView(R.layout.activity_xueya_history);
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
			// The spinner is shown only on the request path, and BpListCallback is what dismisses
			// it.
			progressDialog.show();
			requestHistory();
		} else {
			String history = intent.getStringExtra("data");
			LineData ld = buildChartData(history);
			setupChart(ld);
		}

	}

	/**
	 * Sends the logged-in id from AppContext as userid and the key_userid extra as foruserid,
	 * along with the date range; the reply is handled by BpListCallback.
	 */
	private void requestHistory() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbpdatalist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", forUserId);
		params.put("starttime", startTime);
		params.put("endtime", endTime);

		appContext.requestJson("http://api.health.example:8866/act/json_201411/bloodpressure.jsp", params,
				new BpListCallback(this));
	}

	private LineData buildChartData(String history) {
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		ArrayList<Entry> valsComp2 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		if (!StringUtils.isEmpty(history)) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(history);
				// At most the first 30 elements are plotted; with 45 elements only indices 0 to 29
				// are read.
				int length = jsonArray.length() > 30 ? 30 : jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					if (obj != null) {
						// The x index is the array position, so an element that is not an object
						// leaves a gap at its index rather than shifting later points left; a
						// missing bp_sbp or bp_dbp plots as 0.
						Entry he1 = new Entry((float) (obj.optDouble("bp_sbp", 0)), i);
						valsComp1.add(he1);
						Entry he2 = new Entry((float) (obj.optDouble("bp_dbp", 0)), i);
						valsComp2.add(he2);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Labels "1" to "30" are always added, fixing the x axis at 30 slots however few readings
		// exist.
		for (int i = 0; i < 30; i++) {
			xVals.add((i + 1) + "");
		}

		LineDataSet set1, set2;

		set1 = new LineDataSet(valsComp1, "高血压 ");
		set1.setLineWidth(2.5f);
		set1.setCircleRadius(4.5f);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setDrawValues(false);

		set2 = new LineDataSet(valsComp2, "低血压 ");
		set2.setLineWidth(2.5f);
		set2.setCircleRadius(4.5f);
		set2.setHighLightColor(Color.rgb(244, 117, 117));
		// The second series takes the first template color for its line and circles so it stands
		// apart from the first series, which keeps the default color.
		set2.setColor(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS[0]);
		set2.setCircleColor(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS[0]);
		set2.setDrawValues(false);

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1); // add the datasets
		dataSets.add(set2);

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		return data;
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
		// Twelve labels, not forced, and a top of 260 on both axes keep the two series on one
		// fixed scale.
		leftAxis.setLabelCount(12, false);
		leftAxis.setAxisMaxValue(260f);
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setTypeface(fontRegular);
		rightAxis.setLabelCount(12, false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMaxValue(260f);

		chart.setData(data);
		// 动画
		chart.animateX(750);
	}

	/**
	 * Closes this screen; it takes a View so it can serve as a click handler.
	 */
	public void openMenu(View view) {
		finish();
	}

	/** 所选日期范围内的血压 (收缩压与舒张压两条线) */
	static class BpListCallback implements Response.Listener<JSONObject> {
		private final HistoryXueyaActivity activity;

		BpListCallback(HistoryXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// Dismissing comes first so the spinner also goes away on the error paths below.
			activity.progressDialog.dismiss();
			// A false or missing "type" counts as failure; the server's "msg" is shown when
			// present, otherwise a generic error text.
			if (response == null || !response.optBoolean("type")) {
				ToastUtils.showToast(activity, response == null ? "发生未知错误" : response.optString("msg", "发生未知错误"));
				return;
			}
			// A missing "jsonarray" becomes an empty string, which buildChartData turns into an
			// empty chart rather than an exception.
			JSONArray records = response.optJSONArray("jsonarray");
			activity.setupChart(activity.buildChartData(records == null ? "" : records.toString()));
		}
	}
}
