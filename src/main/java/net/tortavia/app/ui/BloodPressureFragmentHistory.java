/*
 * Draws one month of blood pressure readings as two line graphs against a day-of-month axis:
 * systolic and diastolic together in one, pulse in the other. The month string comes in through
 * the arguments. onCreateView draws from arrays kept on the fragment; when none are kept, it
 * starts a HistoryDataLoader thread for that month. BloodPressureHistoryFragmentHandler turns the
 * reply's array into four parallel float arrays and redraws both graphs, and a pull-down reloads
 * the same month.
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

public class BloodPressureFragmentHistory extends Fragment {

	Context context;
	PullToRefreshScrollView refreshView;

	Handler handler;
	AppContext appContext;
	SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	long refreshTime;
	/**
	 * Holds the month string passed to newInstance, not readings; it is sent with every load and
	 * refresh.
	 */
	String pressureData;
	JSONArray historyArray;
	JSONObject pressureObject;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	Draw_Line pressureGraph;
	Draw_Line heartRateGraph;

	/**
	 * Parallel arrays of equal length: index i holds record i of historyArray, and xValues gives
	 * its x position.
	 */
	float[] sbpValues;
	float[] dbpValues;
	float[] heartRates;
	float[] xValues;

	public static BloodPressureFragmentHistory newInstance(String data) {
		BloodPressureFragmentHistory fragmentFirst = new BloodPressureFragmentHistory();
		Bundle args = new Bundle();
		args.putString("pressure_data", data);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	public BloodPressureFragmentHistory() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built on the main thread in onCreate, so replies are handled where the graph views may
		// be changed.
		handler = new BloodPressureHistoryFragmentHandler(this);
		pressureData = this.getArguments().getString("pressure_data");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();

		getResources();

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout container_layout = new FrameLayout(getActivity());
		container_layout.setLayoutParams(containerParams);

		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(containerParams);
		refreshView.setOnRefreshListener(new HistoryRefreshListener(this));
		View view = inflater.inflate(R.layout.blood_pressure_history,
				refreshView.getRefreshableView());

		pressureGraph = (Draw_Line) view
				.findViewById(R.id.history_pressure_line_graph);
		heartRateGraph = (Draw_Line) view
				.findViewById(R.id.history_hr_line_graph);

		// draw already loaded data, otherwise load the month first
		if (historyArray != null && historyArray.length() > 0) {

			// These are the same drawing calls the handler makes, so a view rebuilt while this
			// fragment keeps its arrays is redrawn without a new request.
			pressureGraph.setConfig(5, 6, 5, 0, 1, 1);
			pressureGraph.setRange(90, -1);
			// array : 1:sbp, 2: dbp
			pressureGraph.setLines(new float[][] { sbpValues, dbpValues },
					xValues);
			pressureGraph.invalidate();

			heartRateGraph.setConfig(5, 6, 5, 0, 1, 1);
			heartRateGraph.setValues(heartRates, xValues);
			heartRateGraph.invalidate();
		} else {
			loadData(false, pressureData);
		}

		container_layout.addView(refreshView);
		return container_layout;
	}

	/**
	 * Loads nothing while IndexActivity.familyMember is null, because the request needs its
	 * key_userid.
	 */
	public void loadData(boolean isRefresh, String month) {
		if (IndexActivity.familyMember != null) {
			new Thread(new HistoryDataLoader(this, month, isRefresh)).start();
		} else if (isRefresh && refreshView != null) {
			refreshView.onPullDownRefreshComplete();
		}
	}

	/** 一个月的记录: 收缩压, 舒张压与心率的曲线, 横轴是日 */
	static class BloodPressureHistoryFragmentHandler extends Handler {
		private final BloodPressureFragmentHistory fragment;

		BloodPressureHistoryFragmentHandler(BloodPressureFragmentHistory fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodPressureFragmentHistory f = fragment;
			// Without a view there are no graphs to draw into, so the reply is dropped.
			if (f.refreshView == null) {
				return;
			}
			// Completion and the label stamp run before the result check, so a failed load still
			// ends the pull-down.
			f.refreshView.onPullDownRefreshComplete();
			f.refreshView.setLastUpdatedLabel(f.timeFormat.format(new Date()));
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			f.pressureObject = json;
			f.historyArray = json.optJSONArray("jsonarray");
			// A missing array gives n = 0: the four arrays become empty and the graphs keep their
			// previous drawing.
			int n = f.historyArray == null ? 0 : f.historyArray.length();
			f.sbpValues = new float[n];
			f.dbpValues = new float[n];
			f.heartRates = new float[n];
			f.xValues = new float[n];
			for (int i = 0; i < n; i++) {
				JSONObject record = f.historyArray.optJSONObject(i);
				String time = record.optString("bp_measuretime");
				// Missing or non-numeric values become 0.
				f.sbpValues[i] = (float) record.optDouble("bp_sbp", 0);
				f.dbpValues[i] = (float) record.optDouble("bp_dbp", 0);
				f.heartRates[i] = (float) record.optDouble("bp_pulse", 0);
				// The x value is the day of month plus the hour as a fraction of a day, read from
				// characters 8-9 and 11-12 of the measure time. Day 15 at hour 18 gives 15 + 18/24
				// = 15.75. Minutes are ignored, and non-digit characters in those places throw
				// NumberFormatException.
				f.xValues[i] = Integer.parseInt(time.substring(8, 10)) + Integer.parseInt(time.substring(11, 13)) / 24f;
			}
			if (n > 0) {
				f.pressureGraph.setConfig(5, 6, 5, 0, 1, 1);
				f.pressureGraph.setRange(90, -1);
				f.pressureGraph.setLines(new float[][] { f.sbpValues, f.dbpValues }, f.xValues);
				f.pressureGraph.invalidate();
				f.heartRateGraph.setConfig(5, 6, 5, 0, 1, 1);
				f.heartRateGraph.setValues(f.heartRates, f.xValues);
				f.heartRateGraph.invalidate();
			}
		}
	}

	static class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final BloodPressureFragmentHistory fragment;

		HistoryRefreshListener(BloodPressureFragmentHistory fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Reloads the month this page was created for.
			fragment.loadData(true, fragment.pressureData);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}
}
