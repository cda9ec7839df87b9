/*
 * Shows one month of glucose readings as a line graph whose x axis is the day of the month, with
 * pull-down refresh. The month string arrives as the glucose_data argument and is kept in
 * glucoseData. onCreateView either starts a load for that month or, when an earlier reply left
 * records in historyArray, redraws straight from the cached xValues and yValues. HistoryHandler
 * converts a reply into those arrays and redraws. Loads start only while
 * IndexActivity.familyMember is set, because HistoryMonthParams reads the user id from it.
 */
package net.tortavia.app.ui;

import android.os.Message;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.util.ToastUtils;
import java.util.Date;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.widget.Draw_Line;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloodGlucoseFragmentHistory extends Fragment {
	AppContext appContext;
	/**
	 * x positions are day of month plus timetype / 7, so readings from one day spread out before
	 * the next whole day.
	 */
	float[] xValues;
	/**
	 * Glucose values, index-aligned with xValues.
	 */
	float[] yValues;
	Context context;
	JSONArray historyArray;
	JSONObject glucoseObject;
	PullToRefreshScrollView refreshView;
	long lastUpdateTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat lastUpdateFormat = new SimpleDateFormat("");
	Handler handler;
	/**
	 * The month this page covers; it is sent to HistoryLoader on the first load and on every
	 * refresh.
	 */
	String glucoseData;


	Draw_Line lineGraph;
	/**
	 * BloodGlucoseHistory calls this with one entry of its dates list as param1.
	 */
	public static BloodGlucoseFragmentHistory newInstance(String param1) {
		BloodGlucoseFragmentHistory fragment = new BloodGlucoseFragmentHistory();
		Bundle args = new Bundle();
		args.putString("glucose_data", param1);
		fragment.setArguments(args);
		return fragment;
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new HistoryHandler(this);
		glucoseData=getArguments().getString("glucose_data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		getResources();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		ViewGroup rootView = new FrameLayout(getActivity());
		rootView.setLayoutParams(params);

		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(params);
		refreshView
				.setOnRefreshListener(new HistoryRefreshListener(this));

		View viewGroup = inflater.inflate(R.layout.blood_glucose_history,
				refreshView.getRefreshableView());
		lineGraph = (Draw_Line) viewGroup
				.findViewById(R.id.history_glucose_line_graph);
		
		
		// The pager can destroy this view while keeping the fragment. A recreated view then reuses
		// the parsed arrays instead of asking the server again.
		if(historyArray==null||historyArray.length()<=0){
			loadData(false, glucoseData);
		}else{
			// The same configuration and range are applied in HistoryHandler, so a redrawn view
			// matches a freshly loaded one.
			lineGraph.setConfig(5, 6, 5, 0f, 1, 1);
			lineGraph.setRange(90f, -1f);
			lineGraph.setValues(yValues, xValues);
			lineGraph.invalidate();	
		}

		rootView.addView(refreshView);
		return rootView;
	}

	public void loadData(boolean isRefresh,String month) {
		// Without familyMember nothing is requested. A refresh still closes its pull indicator so
		// it does not keep spinning.
		if(IndexActivity.familyMember!=null){
			new Thread(new HistoryLoader(this,month,isRefresh)).start();
		}else if(isRefresh && refreshView!=null){
			refreshView.onPullDownRefreshComplete();
		}
	}

	/** 一个月的血糖曲线, 横轴是日 */
	static class HistoryHandler extends Handler {
		private final BloodGlucoseFragmentHistory fragment;

		HistoryHandler(BloodGlucoseFragmentHistory fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodGlucoseFragmentHistory f = fragment;
			// Replies that arrive before the view exists are dropped.
			if (f.refreshView == null) {
				return;
			}
			// The indicator is stopped before the success check, so failures also end the refresh.
			f.refreshView.onPullDownRefreshComplete();
			f.refreshView.setLastUpdatedLabel(f.lastUpdateFormat.format(new Date()));
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			f.glucoseObject = json;
			// historyArray is replaced even when it is missing or empty. n then becomes 0, the
			// graph keeps its previous drawing, and the next onCreateView loads again.
			f.historyArray = json.optJSONArray("jsonarray");
			int n = f.historyArray == null ? 0 : f.historyArray.length();
			f.xValues = new float[n];
			f.yValues = new float[n];
			for (int i = 0; i < n; i++) {
				JSONObject record = f.historyArray.optJSONObject(i);
				String time = record.optString("bg_measure_time");
				// Characters 8 and 9 of bg_measure_time are parsed as the day, and timetype / 7 is
				// added: day 15 with timetype 3 gives 15 + 3/7 ≈ 15.43. A shorter string, or
				// non-digits at that position, throws here.
				f.xValues[i] = Integer.parseInt(time.substring(8, 10)) + record.optInt("timetype") / 7f;
				// A missing bloodglucose gives NaN.
				f.yValues[i] = (float) record.optDouble("bloodglucose");
			}
			if (n > 0) {
				// The graph is redrawn only when there is at least one point.
				f.lineGraph.setConfig(5, 6, 5, 0f, 1, 1);
				f.lineGraph.setRange(90f, -1f);
				f.lineGraph.setValues(f.yValues, f.xValues);
				f.lineGraph.invalidate();
			}
		}
	}

	static class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final BloodGlucoseFragmentHistory fragment;

		HistoryRefreshListener(BloodGlucoseFragmentHistory fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// A refresh reloads the same month the page was created for.
			fragment.loadData(true, fragment.glucoseData);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}
}
