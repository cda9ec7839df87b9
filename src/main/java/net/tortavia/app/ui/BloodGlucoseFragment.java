/*
 * Shows one day of blood glucose readings as a seven-bar histogram that the user can refresh by
 * pulling down. onCreate parses the JSON array from newInstance into glucoseValues, with one slot
 * per time period. onCreateView wraps the inflated layout in a pull-to-refresh scroll view and
 * gives glucoseValues to the histogram. A pull-down calls loadData, which runs GlucoseLoader on a
 * new thread with this fragment. GlucoseHandler turns a reply message into a new glucoseArray and
 * new values, then redraws. GlucoseDayParams reads the day from the first record of glucoseArray.
 */
package net.tortavia.app.ui;

import android.os.Message;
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

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.widget.Draw_Zhu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodGlucoseFragment extends Fragment {
	AppContext appContext;
	/**
	 * Seven slots indexed by timetype 0..6. A slot with no record for it stays 0.
	 */
	float[] glucoseValues;
	String[] labels = { "", "", "", "", "", "", "" };
	Context context;
    JSONArray glucoseArray;
	JSONObject glucoseObject;
	PullToRefreshScrollView refreshView;
	long lastUpdateTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat lastUpdateFormat = new SimpleDateFormat("");
	Handler handler;

	Draw_Zhu histogram;
	
	/**
	 * The day's records travel as a JSON array string under glucose_data, so the framework can
	 * restore them with the fragment's arguments.
	 */
	public static BloodGlucoseFragment newInstance(String param1) {
		BloodGlucoseFragment fragment = new BloodGlucoseFragment();
		Bundle args = new Bundle();
		args.putString("glucose_data", param1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns the field itself, so a caller holds whichever array was current at the time of the
	 * call.
	 */
	public JSONArray getGlucoseArray() {
		return glucoseArray;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new GlucoseHandler(this);
		try {
			glucoseArray = new JSONArray(getArguments().getString("glucose_data"));
			glucoseValues = new float[7];
			JSONObject jsonObject;
			for (int i = 0; i < glucoseArray.length(); i++) {
				// 获取一条血糖记录
				jsonObject = glucoseArray.optJSONObject(i);
				int timetype = jsonObject.optInt("timetype");
				// Out-of-range period codes are folded into the end slots: timetype 9 lands in
				// slot 6 and -2 in slot 0, so the write never overruns the seven-element array. If
				// two records share a slot, the later one wins.
				if (timetype > 6) {
					timetype = 6;
				}
				if(timetype<0){
					timetype=0;
				}
				// optDouble yields NaN when bloodglucose is absent, and that NaN is stored in the
				// slot.
				glucoseValues[timetype] = (float) jsonObject
						.optDouble("bloodglucose");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		Resources res = getResources();

		// -1 is MATCH_PARENT for both dimensions. The same params object serves the root and the
		// refresh view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		ViewGroup rootView = new FrameLayout(getActivity());
		rootView.setLayoutParams(params);

		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(params);
		refreshView
				.setOnRefreshListener(new GlucoseRefreshListener(this));

		// Inflating with the refreshable ScrollView as root attaches the layout to it and returns
		// that root. The lookup that follows therefore searches the newly added content.
		View viewGroup = inflater.inflate(R.layout.blood_glucose_item,
				refreshView.getRefreshableView());
		histogram = (Draw_Zhu) viewGroup
				.findViewById(R.id.glucose_histogram);
		
		histogram.setPiller1Color(res.getColor(R.color.view_rect_normol1));
		histogram.setPiller2Color(res.getColor(R.color.view_rect_normol2));
		histogram.setBackColor(res.getColor(R.color.view_back));
		histogram.setBackColor_high(res.getColor(R.color.view_back_high));
		histogram.setBackColor_low(res.getColor(R.color.view_back_low));
		histogram.setTableColor(res.getColor(R.color.view_table));
		histogram.setTextColor(res.getColor(R.color.silver));

		histogram.setColumnParams(5, 0f, 1, 5);
		// The histogram takes one row per series; here there is a single series of the seven
		// period values, with labels supplying one string per bar.
		histogram.setData(new float[][] { glucoseValues }, labels);
		histogram.invalidate();
		Date curDate = new Date();
		long curTime = curDate.getTime();
		refreshView
				.setLastUpdatedLabel(lastUpdateFormat.format(new Date(curTime)));		
		rootView.addView(refreshView);
		return rootView;
	}

	/**
	 * Each call starts a fresh thread and passes isRefresh unchanged to GlucoseLoader.
	 */
	public void loadData(boolean isRefresh) {
		new Thread(new GlucoseLoader(this,isRefresh)).start();
	}

	/** 重新载入的一天: 各时段的血糖柱 */
	static class GlucoseHandler extends Handler {
		/**
		 * Strong reference to the owning fragment; handleMessage reads and replaces its fields
		 * directly.
		 */
		private final BloodGlucoseFragment fragment;

		GlucoseHandler(BloodGlucoseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodGlucoseFragment f = fragment;
			// A reply that arrives before onCreateView has built the views is ignored, because
			// there is no indicator or histogram to update yet.
			if (f.refreshView == null) {
				return;
			}
			// The indicator is closed and the label updated before the success check, so a failed
			// load does not leave the spinner running.
			f.refreshView.onPullDownRefreshComplete();
			f.refreshView.setLastUpdatedLabel(f.lastUpdateFormat.format(new Date()));
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// Success needs msg.obj to be a JSONObject whose type flag is true. Otherwise a toast
			// shows the reply's msg text, or a fixed fallback when there is no reply object.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			JSONArray day = json.optJSONArray("jsonarray");
			// A missing or empty jsonarray keeps the previous glucoseArray and drawing. This also
			// keeps a first record available for GlucoseDayParams on the next refresh.
			if (day != null && day.length() > 0) {
				f.glucoseArray = day;
				// A new array is built so that values from the previous day are not mixed with the
				// new ones.
				f.glucoseValues = new float[7];
				for (int i = 0; i < day.length(); i++) {
					JSONObject record = day.optJSONObject(i);
					// The same 0..6 clamp as in onCreate: timetype 8 gives min(6, 8) = 6, and -1
					// gives max(0, -1) = 0.
					int timetype = Math.max(0, Math.min(6, record.optInt("timetype")));
					f.glucoseValues[timetype] = (float) record.optDouble("bloodglucose");
				}
				f.histogram.setData(new float[][] { f.glucoseValues }, f.labels);
				f.histogram.invalidate();
			}
		}
	}

	/**
	 * Only pull-down reloads; the pull-up callback is empty.
	 */
	static class GlucoseRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final BloodGlucoseFragment fragment;

		GlucoseRefreshListener(BloodGlucoseFragment fragment) {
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
