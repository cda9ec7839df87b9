/*
 * Shows one day's exercise: a circular summary graph built from the first entry of sterArr and a
 * list built from sportsArr. Both come from the sports service's getsports reply for currentDate.
 * loadSports builds the request, handleResponse checks the reply and stores the neighbouring
 * dates, and the left and right arrows move currentDate to those dates and load again. Arrow moves
 * reuse a cached reply when one exists. The first load and setCurrentDate pass isFirst true, so
 * they request from the network and fall back to the cache only on error.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.SportListAdapter;
import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.ui.bean.SleepRecord;
import net.tortavia.app.ui.bean.SportBean;
import net.tortavia.custom.view.SportCirStatisticGraph;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日运动数据 Fragment
 */
public class SportDynamicFragment extends Fragment implements
		View.OnClickListener, ActionListener {
	
	public static Handler updateHandler = null;
	private View rootView;
	private Activity activity;
	private AppContext appContext;
	private Intent intent;
	
	private ListView listView;
	
	private SportCirStatisticGraph statisticGraph;
	
	private SleepRecord mSleepdata = null;
	private List<SportBean> sportList;
	private SportListAdapter sportAdapter;
	
	private ImageView leftArrow;
	private ImageView rightArrow;

	private SportBean todayBean;
	
	/**
	 * Neighbouring dates from the last successful reply; an empty value means there is no earlier
	 * or later day to move to.
	 */
	private String prevDate;
	private String nextDate;
	private String currentDate;
	private String userId = "";
	
	/*
	 * 颜色列表
	 */
	private final int[] colors = new int[] {
			R.color.sleep_zlcolor1, R.color.sleep_zlcolor2,
			R.color.sleep_zlcolor3, R.color.sleep_zlcolor4 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.my_health_sport_dynamic, null);

		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		intent = activity.getIntent();

		// key_time may carry a time part; loadSports cuts it to its first 10 characters before
		// sending.
		currentDate = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");

		initViews();
		loadSports(true);

		return rootView;
	}
	
	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_data);
		leftArrow = (ImageView) rootView.findViewById(R.id.iv_sports_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.iv_sports_right);
		
		statisticGraph = (SportCirStatisticGraph) rootView
				.findViewById(R.id.vcircleshow);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
	}
	
	/**
	 * 数据请求事件
	 */
	private void loadSports(boolean isFirst) {
		// 提交请求参数
		if (currentDate.length() > 10) {
			// Keeps only the yyyy-MM-dd prefix of a yyyy-MM-dd HH:mm:ss value, so nowdate carries
			// just the day.
			currentDate = currentDate.substring(0, 10);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getsports");
		params.put("nowdate", currentDate);
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);

		// Looked up before deciding whether to request, and captured as final so the error
		// listener can fall back to it.
		final JSONObject cache = appContext.getCachedJson("http://service.example:8866/act/json_201411/sports.jsp",
				params);

		// isFirst forces a network request even when a cached reply exists; otherwise the cached
		// reply is rendered directly and no request is made.
		if (cache == null || isFirst) {
			appContext.requestJsonWithErrorListener(
					"http://service.example:8866/act/json_201411/sports.jsp", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handleResponse(response);
						}
					}, new Response.ErrorListener() {
						// If the cache is null here, handleResponse ends with its generic error
						// toast.
						@Override
						public void onErrorResponse(VolleyError error) {
							// 请求失败时使用缓存数据
							handleResponse(cache);
						}
					});
		} else {
			handleResponse(cache);
		}
	}
	
	/*
	 * 设置今日运动汇总数据
	 */
	private void updateCircle(JSONArray sports) {
		if(sports != null && sports.length() > 0) {
			todayBean = new SportBean();
			// Only the first element is parsed; the rest of sterArr is ignored. An empty or absent
			// array clears the graph by passing null.
			todayBean.parseDayJson(sports.optJSONObject(0));
			
			statisticGraph.setMoliSportBean(todayBean);
		} else {
			statisticGraph.setMoliSportBean(null);
		}
		
		statisticGraph.invalidate();
	}
	
	/**
	 * 设置运动
	 */
	private void updateList(JSONArray sports) {
		// The same list instance is kept across loads, so the existing adapter sees the new rows
		// after notifyDataSetChanged.
		if (sportList == null) {
			sportList = new ArrayList<SportBean>();
		} else {
			sportList.clear();
		}

		for (int i = 0; i < sports.length(); i++) {
			JSONObject data = sports.optJSONObject(i);
			SportBean sb = new SportBean();
			sb.parseItemJson(data);
			sportList.add(sb);
		}

		if (sportAdapter == null) {
			// Mode 0, with this fragment passed as the ActionListener.
			sportAdapter = new SportListAdapter(activity, sportList, this, 0);
			listView.setAdapter(sportAdapter);
		} else {
			listView.setAdapter(sportAdapter);
			sportAdapter.notifyDataSetChanged();
		}

		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 点击后退事件
	 */
	private void showPrevious() {
		// An empty or missing prvdate means there is no earlier day; a toast is shown and
		// currentDate stays unchanged.
		if (prevDate != null && prevDate.length() > 0) {
			this.currentDate = prevDate;
			// Passing false lets a previously cached day render without a network call.
			loadSports(false);
		} else
			ToastUtils.showTextRes(activity, R.string.history_data);
	}

	/**
	 * 点击前进事件
	 */
	private void showNext() {
		if (nextDate != null && nextDate.length() > 0) {
			this.currentDate = nextDate;
			loadSports(false);
		} else
			ToastUtils.showTextRes(activity, R.string.update_data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sports_left:
			showPrevious();
			break;
		case R.id.iv_sports_right:
			showNext();
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * 界面响应事件
	 */
	private void handleResponse(JSONObject response) {
		if (response == null) {
			ToastUtils.showText(activity, "发生未知错误");
			return;
		}

		// When type is false the server's msg is shown, or a generic text if msg is absent.
		if (!response.optBoolean("type")) {
			// Show the reason for the failure.
			ToastUtils.showText(appContext, response.optString("msg", "发生未知错误"));
			return;
		}

		// optString yields "" for a missing key, which showPrevious and showNext treat as the end
		// of the range.
		prevDate = response.optString("prvdate");
		nextDate = response.optString("nextdate");

		// The graph is updated first, then the list; updateList reads sportsArr's length, so the
		// reply is expected to carry that array.
		updateCircle(response.optJSONArray("sterArr"));
		updateList(response.optJSONArray("sportsArr"));
	}


	@Override
	public void openTip(View view, String ttype) {
		Intent it = new Intent(activity, PhoneCareService.class);
		it.putExtra("http", ttype);
		it.putExtra("title", activity.getResources().getString(R.string.molitips));
		startActivity(it);
	}
	
	@Override
	public void onTipEvent(View view, String type, String tipString) {
	}
	
	/**
	 * 更改饼状图数据
	 * 
	 * @param bean
	 */
	public void showBean(SportBean bean) {
		// Switches only the graph and currentDate; the list and the neighbour dates stay as last
		// loaded.
		currentDate = bean.getDate();
		statisticGraph.setMoliSportBean(bean);
		statisticGraph.invalidate();
	}
	
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
		// Forces a fresh request for the new date.
		loadSports(true);
	}
}
