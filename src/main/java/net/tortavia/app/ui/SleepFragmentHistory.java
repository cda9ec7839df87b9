/*
 * Shows one month of sleep history as two line graphs in a pull-to-refresh scroll view: effective
 * hours and total hours, both plotted against day of month. The month string arrives as the
 * pressure_data argument and is sent with every load. onCreateView redraws from cached arrays when
 * an earlier reply filled them, and otherwise starts a load. SleepHistoryHandler turns a reply
 * into three parallel arrays and draws both graphs. The nested handler and listener work on the
 * fragment's package-visible fields.
 */
package net.tortavia.app.ui;

import android.os.Message;
import java.util.Date;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.util.ToastUtils;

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

/**
 * 睡眠的历史记录页
 */
public class SleepFragmentHistory extends Fragment {
	
	AppContext appContext;
	JSONObject data;
	Handler handler;
	PullToRefreshScrollView refreshView;
	
	SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	Draw_Line sleepLineGraph;
	Draw_Line totalLineGraph;
	
	/**
	 * The month this page covers, as passed to newInstance; it is reused for every refresh.
	 */
	String pressureData;
	long timestamp;
	
	/**
	 * These three arrays are parallel, with one slot per reply record: effective hours, total
	 * hours, and day of month for the x axis.
	 */
	float[] sleepValues;
	float[] totalValues;
	float[] axisValues;
	
	@SuppressWarnings("unused")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	Context context;
	/**
	 * Records of the last successful reply. When this is non-empty, the arrays hold data, so a
	 * rebuilt view skips the request.
	 */
	JSONArray dataArray;
	
	public static SleepFragmentHistory newInstance(String pressureData) {
		SleepFragmentHistory fragmentFirst = new SleepFragmentHistory();
		Bundle args = new Bundle();
		args.putString("pressure_data", pressureData);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SleepHistoryHandler(SleepFragmentHistory.this);
		
		pressureData = getArguments().getString("pressure_data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		getResources();
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(lp);
		
		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(lp);
		refreshView.setOnRefreshListener(new SleepHistoryRefreshListener(this));
		
		View view = inflater.inflate(R.layout.sleep_history, refreshView.getRefreshableView());
		
		// 设置两个折线图
		sleepLineGraph = (Draw_Line) view.findViewById(R.id.history_sleep_line_graph);
		totalLineGraph = (Draw_Line) view.findViewById(R.id.history_total_line_graph);
		
		// Fields live on the fragment instance, so after the view is destroyed and rebuilt the
		// graphs refill from the cache without a new request.
		if (dataArray != null && dataArray.length() > 0) {
			// 设置有效睡眠的数值
			sleepLineGraph.setConfig(5, 6, 5, 0.0F, 1, 1);
			sleepLineGraph.setRange(90, -1);
			sleepLineGraph.setValues(sleepValues, axisValues);
			sleepLineGraph.invalidate();
			
			// 设置总睡眠的数值
			totalLineGraph.setConfig(5, 6, 5, 0.0F, 1, 1);
			totalLineGraph.setRange(90, -1);
			totalLineGraph.setValues(totalValues, axisValues);
			totalLineGraph.invalidate();
		} else {
			loadData(false, pressureData);
		}
		
		fl.addView(refreshView);
		return fl;
	}
	
	/**
	 * 加载或刷新睡眠数据
	 */
	public void loadData(boolean isRefresh, String timestamp) {
		// The string passed as timestamp is the month to load; the request runs on a new thread.
		new Thread(new SleepHistoryDataTask(SleepFragmentHistory.this, timestamp, isRefresh)).start();
	}

	/** 一个月的有效睡眠与总睡眠曲线, 横轴是日 */
	static class SleepHistoryHandler extends Handler {
		private final SleepFragmentHistory fragment;

		SleepHistoryHandler(SleepFragmentHistory fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			SleepFragmentHistory f = fragment;
			if (f.refreshView == null) {
				return;
			}
			f.refreshView.onPullDownRefreshComplete();
			f.refreshView.setLastUpdatedLabel(f.timeFormat.format(new Date()));
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// A failed reply leaves the old arrays and graphs untouched.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			f.data = json;
			f.dataArray = json.optJSONArray("jsonarray");
			// A missing list gives empty arrays and skips drawing, even though dataArray becomes
			// null.
			int n = f.dataArray == null ? 0 : f.dataArray.length();
			f.sleepValues = new float[n];
			f.totalValues = new float[n];
			f.axisValues = new float[n];
			for (int i = 0; i < n; i++) {
				JSONObject record = f.dataArray.optJSONObject(i);
				f.sleepValues[i] = (float) record.optDouble("sleep_youxiao", 0);
				// Total is clamped to at least the effective value, as in SleepFragment.
				f.totalValues[i] = (float) Math.max(f.sleepValues[i], SleepFragment.calculateSleepHours(
						record.optString("s_sleeptime", "00:00"), record.optString("e_sleeptime", "00:00")));
				// Characters 8 and 9 of a yyyy-MM-dd sleepdate are the day, so a value ending in
				// -07 plots at x = 7; a shorter or non-numeric date throws.
				f.axisValues[i] = Integer.parseInt(record.optString("sleepdate").substring(8, 10));
			}
			// Graphs are redrawn only when the month has records; an empty reply leaves the
			// previous curves on screen.
			if (n > 0) {
				f.sleepLineGraph.setConfig(5, 6, 5, 0.0F, 1, 1);
				f.sleepLineGraph.setRange(90, -1);
				f.sleepLineGraph.setValues(f.sleepValues, f.axisValues);
				f.sleepLineGraph.invalidate();
				f.totalLineGraph.setConfig(5, 6, 5, 0.0F, 1, 1);
				f.totalLineGraph.setRange(90, -1);
				f.totalLineGraph.setValues(f.totalValues, f.axisValues);
				f.totalLineGraph.invalidate();
			}
		}
	}

	/**
	 * Pull-down reloads the same month; pull-up is ignored.
	 */
	static class SleepHistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final SleepFragmentHistory fragment;

		SleepHistoryRefreshListener(SleepFragmentHistory fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			fragment.loadData(true, fragment.pressureData);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}
}
