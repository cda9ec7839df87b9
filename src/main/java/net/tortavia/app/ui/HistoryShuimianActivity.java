/*
 * Shows a line chart of up to 31 recent effective-sleep values for one user. initViews reads the
 * user from the launching Intent. It then either draws at once from a JSON array in the data extra
 * or, when the hand extra is true, shows a spinner and posts a date-range query. SleepDataListener
 * stores the returned array in sleepJson and calls drawChart. drawChart parses that text into one
 * series, builds the renderer through createRenderer and applyChartStyle, and appends the chart
 * view to the container.
 */
package net.tortavia.app.ui;

import com.android.volley.Response;
import android.view.MotionEvent;
import net.velsaro.app.util.ToastUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.util.StringUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-睡眠历史
 * 
 */
public class HistoryShuimianActivity extends BaseActivity {
	private LinearLayout chartContainer;
	private ImageView headImage;
	private GraphicalView chartView;
	private TextView nameView;

	private XYSeries series;
	private XYMultipleSeriesDataset dataset;
	private ImageLoader avatarLoader;

	private XYMultipleSeriesRenderer renderer;
	/**
	 * JSON array text of sleep records; package-private so SleepDataListener can replace it before
	 * redrawing.
	 */
	String sleepJson;
	private String startTime = "", endTime = "";
	private float[] samples = new float[31];

	private String userId = "", headPicUrl = "", userName = "";

	private AppContext appContext;

	/**
	 * Shown only on the hand path and dismissed by SleepDataListener, which reads it directly.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuimian_history);
		initViews();
	}

	// Creates a XYMulitpleSeriesRenderer to customize the whole chart
	protected XYMultipleSeriesRenderer createRenderer(int color,
			PointStyle style, boolean fill) {
		// Holds a single cyan series renderer; line and stroke widths and value text size are dp
		// values converted to pixels, e.g. 15 dp becomes 30 px at a density of 2.
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.CYAN);
		renderer.setPointStyle(style);
		renderer.setFillPoints(fill);
		renderer.setLineWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		renderer.setChartValuesTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
		renderer.setPointStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		multiRenderer.addSeriesRenderer(renderer);
		return multiRenderer;
	}

	private void initViews() {
		appContext = (AppContext) this.getApplicationContext();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		Intent intent = getIntent();
		// Extras are read only when an Intent exists; an absent extra makes getStringExtra return
		// null, replacing the empty-string defaults.
		if (intent != null) {
			userId = intent.getStringExtra("key_userid");
			headPicUrl = intent.getStringExtra("key_headpic");
			userName = intent.getStringExtra("key_username");
		}

		nameView = ((TextView) findViewById(R.id.tvMyname));
		nameView.setText(userName);
		
		avatarLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
		headImage = (ImageView) findViewById(R.id.iv_headpic);
		avatarLoader.loadImage(headPicUrl, headImage);
		chartContainer = (LinearLayout) findViewById(R.id.chart);

		// true means fetch the start/end range from the server; false means the readings arrive
		// ready in the data extra.
		boolean isHand = intent.getBooleanExtra("hand", false);

		if (isHand) {
			startTime = intent.getStringExtra("start");
			endTime = intent.getStringExtra("end");

			// The chart on this path is drawn by SleepDataListener when the response comes back.
			progressDialog.show();
			requestData();
		} else {
			sleepJson = intent.getStringExtra("data");
			drawChart();
		}
	}

	/**
	 * Requests the sleep records of userId (foruserid) for the logged-in account (userid) over the
	 * start/end range; the reply goes to SleepDataListener.
	 */
	private void requestData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getsleeplist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		appContext.requestJson(
				"http://hm.health.example:8866/act/json_201411/sleep.jsp", params,
				new SleepDataListener(this));
	}

	/**
	 * Each call builds a fresh dataset and renderer and appends one more chart view to the
	 * container.
	 */
	final void drawChart() {
		dataset = new XYMultipleSeriesDataset();

		if (!StringUtils.isEmpty(sleepJson)) {
			JSONArray jsonArr = null;
			try {
				jsonArr = new JSONArray(sleepJson);

				series = new XYSeries("有效睡眠时间");
				// At most 31 records are used, and x counts down: with 5 records the first lands
				// at x=5 and the last at x=1, so the array's first record is rightmost.
				int length = jsonArr.length() > 31 ? 31 : jsonArr.length();
				for (int i = 0; i < length; i++) {
					JSONObject dataJsonObj = jsonArr.optJSONObject(i);
					// Non-object entries are skipped; a missing or non-numeric sleep_youxiao is
					// plotted as 0.
					if (dataJsonObj != null) {
						series.add(length - i, (float) dataJsonObj.optDouble(
								"sleep_youxiao", 0));
					}
				}
				dataset.addSeries(series);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// An empty series is still added with no data, so the legend and grid are drawn with
			// nothing on them.
			series = new XYSeries("有效睡眠时间");
			dataset.addSeries(series);
		}
		renderer = createRenderer(Color.rgb(255, 182, 77), PointStyle.CIRCLE,
				true);

		// x spans 0..32 around positions 1..31, and y spans 0..17.
		applyChartStyle(renderer, "最近30次", "", 0, 32, 0, 17, Color.WHITE,
				Color.WHITE);

		chartView = ChartFactory.getLineChartView(this, dataset,
				renderer);
		// Keeps a drag on the chart from being taken over by a scrolling parent.
		chartView.setOnTouchListener(new SleepChartTouchListener(this));

		// Adding the drawing canvas to the view
		chartContainer.addView(chartView);
	}

	protected void applyChartStyle(final XYMultipleSeriesRenderer renderer,
			final String xTitle, final String yTitle, final double xMin,
			final double xMax, final double yMin, final double yMax,
			final int axesColor, final int labelsColor) {

		// Label, legend and title sizes below are dp values scaled by applyDimension to the
		// screen's density.
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);

		renderer.setYLabelsColor(0, labelsColor);
		renderer.setXLabelsColor(labelsColor);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.WHITE); // 设置网格线颜色

		renderer.setXLabels(7);
		// Four y labels over 0..17, where the oxygen screen uses five.
		renderer.setYLabels(4);

		renderer.setFitLegend(true);
		renderer.setYTitle(yTitle);

		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPointSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

		renderer.setLegendTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));

		renderer.setShowLegend(true);

		renderer.setAxisTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));

		renderer.setChartTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		renderer.setLabelsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics()));

		// 显示竖线
		renderer.setShowGridY(true);
		renderer.setMarginsColor(getResources()
				.getColor(R.color.main));
		// Margins are dp converted and cast to whole pixels; the third entry is 50 dp here, e.g.
		// 100 px at density 2.
		renderer.setMargins(new int[] { 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0 });
	}

	/**
	 * Closes the screen; its View parameter lets a layout click handler call it.
	 */
	public void back(View view) {
		finish();
	}

	/** 所选日期范围的睡眠记录画成曲线 */
	static class SleepDataListener implements Response.Listener<JSONObject> {
		/**
		 * Kept so the response can dismiss the dialog, set sleepJson and redraw.
		 */
		private final HistoryShuimianActivity activity;

		SleepDataListener(HistoryShuimianActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// Closed first so the spinner goes away whether or not the request succeeded.
			activity.progressDialog.dismiss();
			// A false or missing type flag is a failure; the server's msg is shown, or a generic
			// message when none is given.
			if (response == null || !response.optBoolean("type")) {
				ToastUtils.showToast(activity, response == null ? "发生未知错误" : response.optString("msg", "发生未知错误"));
				return;
			}
			JSONArray records = response.optJSONArray("jsonarray");
			// A missing jsonarray becomes an empty string, so drawChart draws the empty series.
			activity.sleepJson = records == null ? "" : records.toString();
			activity.drawChart();
		}
	}

	/** 手指在曲线上拖动时, 外层不抢走触摸 */
	static class SleepChartTouchListener implements View.OnTouchListener {
		SleepChartTouchListener(HistoryShuimianActivity activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Blocks the parent from intercepting the gesture; returning false still lets the
			// chart process the event.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	}
}
