/*
 * Shows one sleep record as a ring chart of effective against total sleep hours, inside a
 * pull-to-refresh scroll view. onCreate parses the record passed as the sleep_data argument and
 * derives both totals, and onCreateView draws them. Pulling down calls loadData, which runs a
 * SleepDataTask on a new thread. SleepFragmentHandler takes a JSON reply message, swaps in the
 * reply's first record and redraws the total and the chart. The nested handler and listener are
 * static classes that read and write the fragment's package-visible fields directly.
 */
package net.tortavia.app.ui;

import android.os.Message;
import org.json.JSONArray;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.util.ToastUtils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的睡眠记录单页
 */
public class SleepFragment extends Fragment {
	
	AppContext appContext;
	/**
	 * The record on screen; replaced by the first entry of a successful reply, and read by
	 * SleepDataParams for its upload time.
	 */
	JSONObject sleepData;
	/**
	 * Last successful reply, kept in full.
	 */
	JSONObject data;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	Handler handler;
	PullToRefreshScrollView refreshView;
	
	SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	DrawChart chart;
	TextView totalText;
	
	/**
	 * Raised to effectiveHours whenever the sleep-to-wake span is shorter, so the effective share
	 * never exceeds one.
	 */
	double totalHours;					// 总睡眠时长
	double effectiveHours;				// 有效睡眠时长
	
	Context context;
	
	/**
	 * The record travels as a JSON string argument so that the framework can rebuild the fragment
	 * with it; onCreate parses it back.
	 */
	public static SleepFragment newInstance(String sleepData) {
		SleepFragment fragmentFirst = new SleepFragment();
		Bundle args = new Bundle();
		args.putString("sleep_data", sleepData);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SleepFragmentHandler(SleepFragment.this);
		
		try {
			// If the string is not valid JSON, the exception is only logged, so sleepData stays
			// null and both totals stay at zero.
			sleepData = new JSONObject(getArguments().getString("sleep_data"));
			// Missing times default to 00:00 for both ends, which gives a total of zero; for
			// example, 23:00 to 07:00 gives 8.0.
			totalHours = calculateSleepHours(sleepData.optString("s_sleeptime", "00:00"), sleepData.optString("e_sleeptime", "00:00"));
			effectiveHours = sleepData.optDouble("sleep_youxiao", 0);
			// For example, 22:00 to 06:00 is 8 hours, but a stored effective value of 9 raises the
			// total to 9.
			if (totalHours < effectiveHours) {
				totalHours = effectiveHours;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getSleepData() {
		return sleepData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(lp);
		
		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(lp);
		refreshView.setOnRefreshListener(new SleepRefreshListener(this));
		
		// The record layout is inflated straight into the scroll view's content.
		View view = inflater.inflate(R.layout.sleep_item, refreshView.getRefreshableView());
		
		long curentTime = new Date().getTime();
		refreshView.setLastUpdatedLabel(timeFormat.format(new Date(curentTime)));
		totalText = (TextView) view.findViewById(R.id.sleep_tv_total);
		totalText.setText(String.format("%1.1f", totalHours));
		
		chart = (DrawChart) view.findViewById(R.id.sleep_dc);
		Resources resources = context.getResources();
		
		// 颜色设置
		chart.setBkgndArcColor(resources.getColor(R.color.dark10));
		chart.setProgressColor(resources.getColor(R.color.base));
		chart.setTextTColor(resources.getColor(R.color.silver));
		chart.setTextColor(resources.getColor(R.color.text_primary));
		chart.setTextBColor(resources.getColor(R.color.text_primary));
		
		// 文字设置
		if (totalHours <= 0) {
			chart.setTopText("\u5360\u603b\u7761\u77200%", false);
		} else {
			// Adding 0.001 keeps the divisor above zero; 6 effective of 8 total gives 600 / 8.001,
			// shown as 75.0.
			chart.setTopText(String.format("\u5360\u603b\u7761\u7720%1.1f%s", (effectiveHours * 100 / (totalHours + 0.001)), "%"), false);
		}
		chart.setCenterText(String.format("%1.1f", effectiveHours), false);
		chart.setBottomText("\u5c0f\u65f6", false);
		chart.setFooterText("\u6709\u6548\u7761\u7720", false);
		// Sweep angle in degrees: 6 of 8 hours gives (int)(0.74991 * 360) = 269.
		chart.setPos((int) (effectiveHours / (totalHours + 0.001) * 360));
		chart.animateProgress(800L);
		
		fl.addView(refreshView);
		return fl;
	}
	
	/**
	 * 加载或刷新睡眠数据
	 */
	public void loadData(boolean isRefresh) {
		// Runs the request on a new thread; isRefresh is passed to the task unchanged.
		new Thread(new SleepDataTask(this, isRefresh)).start();
	}
	
	/**
	 * 计算出睡眠时长
	 */
	public static double calculateSleepHours(String startTime, String endTime) {
		int startValue, endValue;
		if (startTime.indexOf(":") == -1) {	// 格式是 06
			startValue = Integer.parseInt(startTime) * 60;
		} else {	// 格式是 06:30
			startValue = Integer.parseInt(startTime.split(":")[0]) * 60 + Integer.parseInt(startTime.split(":")[1]);
		}
		if (endTime.indexOf(":") == -1) {	// 格式是 06
			endValue = Integer.parseInt(endTime) * 60;
		} else {	// 格式是 06:30
			endValue = Integer.parseInt(endTime.split(":")[0]) * 60 + Integer.parseInt(endTime.split(":")[1]);
		}
		if (startValue > endValue) {
			endValue += 24 * 60;
		}
		return (endValue - startValue) * 1.0 / 60;
	}

	/** 重新载入的那天: 显示其第一条记录的总睡眠与有效睡眠 */
	static class SleepFragmentHandler extends Handler {
		private final SleepFragment fragment;

		SleepFragmentHandler(SleepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			SleepFragment f = fragment;
			// Before onCreateView there are no views to update, so the reply is dropped.
			if (f.refreshView == null) {
				return;
			}
			// The pull indicator is closed and the label is stamped before the reply is checked,
			// so failures clear it too.
			f.refreshView.onPullDownRefreshComplete();
			f.refreshView.setLastUpdatedLabel(f.timeFormat.format(new Date()));
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// Success needs a JSON object whose type flag is true; otherwise the reply's msg, or a
			// fixed fallback, is toasted and nothing else changes.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			f.data = json;
			JSONArray day = json.optJSONArray("jsonarray");
			// A missing or empty list keeps the current record; only the first entry is used.
			if (day != null && day.length() > 0) {
				f.sleepData = day.optJSONObject(0);
				f.effectiveHours = f.sleepData.optDouble("sleep_youxiao", 0);
				// Same clamp as onCreate, written with Math.max.
				f.totalHours = Math.max(f.effectiveHours, calculateSleepHours(f.sleepData.optString("s_sleeptime", "00:00"),
						f.sleepData.optString("e_sleeptime", "00:00")));
				f.totalText.setText(String.format("%1.1f", f.totalHours));
				f.chart.setTopText(String.format("\u5360\u603b\u7761\u7720%1.1f%s", (f.effectiveHours * 100 / (f.totalHours + 0.001)), "%"), false);
				f.chart.setCenterText(String.format("%1.1f", f.effectiveHours), false);
				f.chart.setPos((int) (f.effectiveHours / (f.totalHours + 0.001) * 360));
				// Unlike onCreateView, this path has no zero-total branch and no animation; the
				// chart is simply redrawn.
				f.chart.invalidate();
			}
		}
	}

	/**
	 * Only a pull-down reloads; a pull-up does nothing.
	 */
	static class SleepRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final SleepFragment fragment;

		SleepRefreshListener(SleepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			fragment.loadData(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}
}
