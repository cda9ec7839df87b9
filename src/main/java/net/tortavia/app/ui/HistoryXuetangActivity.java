/*
 * Shows blood-glucose history as one line per day across seven meal periods, drawn with an
 * MPAndroidChart LineChart. initViews reads the user from the launching Intent. When the hand
 * extra is true, it fetches a date range, and XuetangDataListener fills dates from datejsonarray
 * before passing the readings to buildChartData. Otherwise dates and readings come from the
 * date_list and data extras. buildChartData turns the JSON into LineData, which setupChart styles
 * and animates, so dates must be set before buildChartData runs because it decides both the rows
 * and the lines.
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

/**
 * 首页-血糖历史
 * 
 */
public class HistoryXuetangActivity extends BaseActivity {

	private Typeface typeface;

	private LineChart lineChart;
	/**
	 * Day strings used both to place each record's row and as line labels; package-private so the
	 * listener can replace it.
	 */
	ArrayList<String> dates;
	private String startTime = "", endTime = "";
	private String userId = "", headPicUrl = "", userName = "";

	ProgressDialog progressDialog;

	private AppContext appContext;

	/**
	 * One x-axis label per meal period, with a newline between characters so each label reads
	 * vertically.
	 */
	private String[] mealLabels = { "早\n餐\n前", "早\n餐\n后", "午\n餐\n前",
			"午\n餐\n后", "晚\n餐\n前", "晚\n餐\n后", "睡\n前" };
	/**
	 * One color per line, taken by the date's position in dates, repeating after seven.
	 */
	private int[] lineColors = { Color.BLUE, Color.CYAN, Color.MAGENTA,
			Color.DKGRAY, Color.GREEN, Color.RED, Color.YELLOW };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuetang_history);

		// Loaded before initViews, because initViews can call setupChart directly and setupChart
		// applies this typeface to the axes.
		typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		initViews();
	}

	private void initViews() {
		appContext = (AppContext) this.getApplicationContext();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("key_userid");
			headPicUrl = intent.getStringExtra("key_headpic");
			userName = intent.getStringExtra("key_username");
		}

		((ImageView) this.findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
		((ImageView) this.findViewById(R.id.iv_headpic)).setVisibility(View.INVISIBLE);
		TextView nameView = ((TextView) findViewById(R.id.tv_head_name));
		nameView.setTextColor(getResources().getColor(R.color.white));
		nameView.setText(userName);

		lineChart = (LineChart) findViewById(R.id.chart);

		boolean isHand = intent.getBooleanExtra("hand", false);
		if (isHand) {
			startTime = intent.getStringExtra("start");
			endTime = intent.getStringExtra("end");
			progressDialog.show();
			requestData();
		} else {
			// The cast expects date_list to have been put as an ArrayList of strings.
			dates = (ArrayList<String>) getIntent().getSerializableExtra("date_list");
			String dataJson = getIntent().getStringExtra("data");
			setupChart(buildChartData(dataJson));
		}
	}

	private void requestData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbgdatalist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		appContext.requestJson(
				"http://hm.health.example:8866/act/json_201411/bloodglucose.jsp",
				params, new XuetangDataListener(this));
	}

	/**
	 * Returns null when dataJson is empty, leaving the chart with no data; otherwise a LineData
	 * with one data set per date and the seven meal labels on x.
	 */
	private LineData buildChartData(String dataJson) {
		// 7条数据线(7天)，每条7个点(用餐时间段)
		float[][] values = new float[7][7];
		
		
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		ArrayList<String> xVals = null;
		LineData data = null;
		if (!StringUtils.isEmpty(dataJson)) {
			JSONArray jsonArr = null;
			try {
				// A parse failure leaves jsonArr null, so the filling loop is skipped and every
				// line is drawn at 0.
				jsonArr = new JSONArray(dataJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for(int i = 0;i<7;i++){
				for(int j = 0;j<7;j++){
					values[i][j] = 0;
				}
			}
			// Readings are placed only when dates holds exactly seven days; otherwise all lines
			// stay at 0.
			if (dates != null && dates.size() == 7 && jsonArr != null && jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject dataJsonObj = jsonArr.optJSONObject(i);
					if (dataJsonObj != null) {
						JSONArray subArr = dataJsonObj
								.optJSONArray("bloodglucoselist");
						// A record whose bg_measure_time matches no date gets index -1 and is
						// skipped.
						int index = dates.indexOf(dataJsonObj.optString(
								"bg_measure_time", "--"));
						if (index >= 0 && subArr != null && subArr.length() > 0) {
							for (int j = 0; j < subArr.length(); j++) {
								JSONObject item = subArr.optJSONObject(j);
								int timeType = item.optInt("timetype", 0);
								// timetype 1..7 picks the meal column, and 0 or missing is
								// skipped: a record for dates[2] with timetype 3 and bloodglucose
								// 6.5 sets values[2][2] = 6.5, the 午餐前 point on the third line.
								if(timeType!=0){
									values[index][timeType-1] = (float) item.optDouble("bloodglucose", 0);
								}
							}
						}
					}
				}
			}
			
			if (dates != null) {
				for (int i = 0; i < dates.size(); i++) // 7种颜色
				{
					ArrayList<Entry> yVals = new ArrayList<Entry>();
					for (int j = 0; j < 7; j++) // 7个x轴标示点
					{
						// Dates past the seventh have no row in values and are plotted as 0.
						yVals.add(new Entry(i < 7 ? values[i][j] : 0, j));
					}
					LineDataSet set = new LineDataSet(yVals, dates.get(i));
					dataSets.add(set);
				}
			}
			
			xVals = new ArrayList<String>();
			for (int i = 0; i < 7; i++) {
				xVals.add(mealLabels[i]);
			}

			for (int i = 0; i < dataSets.size(); i++) 
			{  
				LineDataSet set = (LineDataSet) dataSets.get(i);  
				set.setLineWidth(2.5f);
				set.setCircleRadius(4.5f);        
				set.setHighLightColor(Color.rgb(244, 117, 117));

				// The ninth date (i = 8) takes lineColors[1], cyan.
				set.setColor(lineColors[i % lineColors.length]);
				set.setCircleColor(lineColors[i % lineColors.length]);
				set.setDrawValues(false);
			}
			data = new LineData(xVals, dataSets);
		}
		return data;
	}

	protected void setupChart(LineData data) {
		lineChart.setDescription("");
		lineChart.setDrawGridBackground(false);
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(typeface);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setTypeface(typeface);
		leftAxis.setLabelCount(10, false);
		// Both axes top out at 36 with up to 10 labels; false leaves label spacing to the library
		// instead of forcing exactly 10.
		leftAxis.setAxisMaxValue(36f);

		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setTypeface(typeface);
		rightAxis.setLabelCount(10, false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMaxValue(36f);

		// set data
		lineChart.setData(data);

		// Draws the lines in from left to right over 750 ms.
		lineChart.animateX(750);
	}

	/**
	 * Closes the screen; its View parameter lets a layout click handler call it.
	 */
	public void openMenu(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left showing when the activity is destroyed during a
		// request.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/** 所选日期范围的血糖: 每天一条线, 横轴是七个用餐时段 */
	static class XuetangDataListener implements Response.Listener<JSONObject> {
		private final HistoryXuetangActivity activity;

		XuetangDataListener(HistoryXuetangActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// Closed first so the spinner goes away on both failure and success.
			activity.progressDialog.dismiss();
			// A false or missing type flag is a failure; the server's msg is shown, or a generic
			// message.
			if (response == null || !response.optBoolean("type")) {
				ToastUtils.showToast(activity, response == null ? "发生未知错误" : response.optString("msg", "发生未知错误"));
				return;
			}
			// dates is rebuilt before building, because buildChartData matches readings against
			// it; a missing datejsonarray leaves it empty, so no lines are drawn.
			activity.dates = new ArrayList<String>();
			JSONArray days = response.optJSONArray("datejsonarray");
			for (int i = 0; days != null && i < days.length(); i++) {
				activity.dates.add(days.optJSONObject(i).optString("bg_measure_time"));
			}
			JSONArray values = response.optJSONArray("jsonarray");
			// A missing jsonarray becomes an empty string, which makes buildChartData return null.
			activity.setupChart(activity.buildChartData(values == null ? "" : values.toString()));
		}
	}
}
