/*
 * Shows a line chart of up to 31 recent blood-oxygen or temperature readings for one user, with
 * the enterFlag extra choosing the kind: 0 means oxygen and any other value means temperature.
 * initViews reads the user and the mode from the launching Intent. It then either draws at once
 * from a JSON array passed in the data extra or, when the hand extra is true, shows a spinner and
 * posts a date-range query. OxygenDataListener stores the returned array in dataJson and calls
 * drawChart. drawChart builds the series and renderer, styles them through applyChartStyle and
 * appends the resulting chart view to the chart container.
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
 * 首页-血氧历史
 * 
 */
public class HistoryOxygenActivity extends BaseActivity {
	private LinearLayout chartContainer;
	private ImageView headImage;
	private GraphicalView chartView;
	private TextView titleView;
	private TextView nameView;

	private XYSeries series;
	private XYMultipleSeriesDataset dataset;
	private ImageLoader avatarLoader;

	private XYMultipleSeriesRenderer renderer;
	/**
	 * JSON array text of the readings; package-private so OxygenDataListener can replace it before
	 * redrawing.
	 */
	String dataJson;
	private String startTime = "", endTime = "";
	private float[] samples = new float[31];

	/**
	 * Any non-zero value takes the temperature branch in the request, the chart and the title.
	 */
	private int measureType = 0; // 0血氧，1体温

	private String userId = "", headPicUrl = "", userName = "";

	private AppContext appContext;

	/**
	 * Shown only on the hand path and dismissed by OxygenDataListener, which reads it directly, so
	 * it is package-private.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oxygen_history);
		initViews();
	}

	// Creates a XYMulitpleSeriesRenderer to customize the whole chart
	protected XYMultipleSeriesRenderer createRenderer(int color,
			PointStyle style, boolean fill) {
		// Wraps a single cyan series renderer with the given point style; widths and value text
		// size are given in dp and converted to pixels for this screen, e.g. 1 dp becomes 3 px at
		// a density of 3.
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
		// Extras are read only when an Intent exists; a missing extra makes getStringExtra return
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
		titleView = ((TextView) findViewById(R.id.tv_history_title));

		// hand selects the source: true means a start/end range fetched from the server, false
		// means readings already passed in the data extra.
		boolean isHand = intent.getBooleanExtra("hand", false);
		measureType = intent.getIntExtra("enterFlag", 0);

		if (isHand) {
			startTime = intent.getStringExtra("start");
			endTime = intent.getStringExtra("end");

			// On this path the chart is drawn from OxygenDataListener once the response arrives,
			// not here.
			progressDialog.show();
			requestData();
		} else {
			dataJson = intent.getStringExtra("data");
			drawChart();
		}

		if (measureType == 0) {
			titleView.setText("血氧历史记录");
		} else {
			titleView.setText("体温历史记录");
		}
	}

	/**
	 * Asks for the readings of userId (foruserid) for the logged-in account (userid), with
	 * signtype spo2 or temp from measureType and the range from the start and end extras; the
	 * reply goes to OxygenDataListener.
	 */
	private void requestData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getdatalist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		if (measureType == 0) {
			params.put("signtype", "spo2");
		} else {
			params.put("signtype", "temp");
		}
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		appContext.requestJson(
				"http://hm.health.example:8866/xicoo/action/appdata.jsp", params,
				new OxygenDataListener(this));
	}

	/**
	 * Rebuilds dataset and renderer from dataJson, then appends a new chart view, so each call
	 * adds another chart to the container.
	 */
	final void drawChart() {
		dataset = new XYMultipleSeriesDataset();

		if (!StringUtils.isEmpty(dataJson)) {
			JSONArray jsonArr = null;
			try {
				jsonArr = new JSONArray(dataJson);

				if (measureType == 0) {
					series = new XYSeries("有效血氧时间");
				} else {
					series = new XYSeries("有效体温时间");
				}
				// At most 31 records are plotted, and x counts down from the number used: with 3
				// records the first is at x=3 and the last at x=1, so the array's first record is
				// drawn rightmost.
				int length = jsonArr.length() > 31 ? 31 : jsonArr.length();
				for (int i = 0; i < length; i++) {
					JSONObject dataJsonObj = jsonArr.optJSONObject(i);
					// Non-object entries are skipped, and a missing or non-numeric value is
					// plotted as 0.
					if (dataJsonObj != null) {
						if (measureType == 0) {
							series.add(length - i, (float) dataJsonObj.optDouble(
									"oximetry", 0));
						} else {
							series.add(length - i, (float) dataJsonObj.optDouble(
									"temperature", 0));
						}
					}
				}
				dataset.addSeries(series);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With no data an empty series is still added, so the legend shows the series name
			// over an empty grid.
			if (measureType == 0) {
				series = new XYSeries("有效血氧时间");
			} else {
				series = new XYSeries("有效体温时间");
			}
			dataset.addSeries(series);
		}
		renderer = createRenderer(Color.rgb(255, 182, 77), PointStyle.CIRCLE,
				true);

		// The x range 0..32 leaves one unit of room around positions 1..31; y tops out at 115 for
		// oxygen and 45 for temperature.
		if (measureType == 0) {
			applyChartStyle(renderer, "最近30次", "", 0, 32, 0, 115, Color.WHITE,
					Color.WHITE);
		} else {
			applyChartStyle(renderer, "最近30次", "", 0, 32, 0, 45, Color.WHITE,
					Color.WHITE);
		}
		chartView = ChartFactory.getLineChartView(this, dataset,
				renderer);
		// Lets a drag on the chart stay with the chart instead of being taken by a scrolling
		// parent.
		chartView.setOnTouchListener(new ChartTouchListener(this));

		// Adding the drawing canvas to the view
		chartContainer.addView(chartView);
	}

	protected void applyChartStyle(final XYMultipleSeriesRenderer renderer,
			final String xTitle, final String yTitle, final double xMin,
			final double xMax, final double yMin, final double yMax,
			final int axesColor, final int labelsColor) {

		// Text sizes and point size below are dp values passed through applyDimension, so they
		// scale with screen density.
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
		renderer.setYLabels(5);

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
		// Each margin is a dp value converted and cast to whole pixels, e.g. 30 dp at density 1.5
		// gives 45.
		renderer.setMargins(new int[] { 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0 });
	}

	/**
	 * Closes the screen; the View parameter lets a layout click handler call it.
	 */
	public void back(View view) {
		finish();
	}

	/** 所选日期范围的测量画成曲线 */
	static class OxygenDataListener implements Response.Listener<JSONObject> {
		/**
		 * Kept so the response can dismiss the activity's dialog, set its dataJson and redraw.
		 */
		private final HistoryOxygenActivity activity;

		OxygenDataListener(HistoryOxygenActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// Dismissed before the checks so the spinner closes on failure as well as on success.
			activity.progressDialog.dismiss();
			// A false or missing type flag counts as failure; the server's msg is shown, or a
			// generic message when it is absent.
			if (response == null || !response.optBoolean("type")) {
				ToastUtils.showToast(activity, response == null ? "发生未知错误" : response.optString("msg", "发生未知错误"));
				return;
			}
			JSONArray records = response.optJSONArray("jsonarray");
			// A missing jsonarray becomes an empty string, which makes drawChart draw only the
			// empty series.
			activity.dataJson = records == null ? "" : records.toString();
			activity.drawChart();
		}
	}

	/** 手指在曲线上拖动时, 外层不抢走触摸 */
	static class ChartTouchListener implements View.OnTouchListener {
		ChartTouchListener(HistoryOxygenActivity activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stops the parent from intercepting this gesture; returning false still lets the
			// chart handle the event itself.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	}
}
