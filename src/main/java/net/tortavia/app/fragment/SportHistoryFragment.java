/*
 * Shows the user's day-by-day exercise history in a pull-to-refresh list and lets the user open a
 * report screen for it. The data comes from the sports service's getsportslist reply. The host
 * must be a MyHealthSportInfoActivity that implements DataCallback; its intent supplies the user
 * id, and it provides the name and head picture passed on to the report. Each reply refills
 * historyList and the start and end labels. Picking either date by hand switches the report button
 * from sending the loaded JSON to sending just the two label dates.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.SportListAdapter;
import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.HistoryYundongActivity;
import net.tortavia.app.ui.MyHealthSportInfoActivity;
import net.tortavia.app.ui.bean.SportBean;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportHistoryFragment extends Fragment implements View.OnClickListener,
		ActionListener {
	private View rootView;
	/**
	 * Cast without a check in onCreateView; getUserName and getHeadPic are read from it when
	 * opening the report.
	 */
	MyHealthSportInfoActivity hostActivity;
	DataCallback callbacks;
	private AppContext appContext;
	
	TextView startText;
	TextView endText;
	
	private ListView listView;
	PullToRefreshListView refreshList;
	
	private SportListAdapter adapter;
	
	List<SportBean> historyList;
	/**
	 * The raw jsonarray from the last good reply, passed whole to the report screen when no dates
	 * were picked by hand.
	 */
	private JSONArray historyData;
	
	/**
	 * Set by either date listener and never reset in this class, so once a date is picked the
	 * report uses the two label texts.
	 */
	boolean manualQuery = false;
	boolean dateDialogOpen = false;
	
	private String userId = "";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// 保证activity实现了callback接口，否则抛出异常
		if (!(activity instanceof DataCallback))
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		
		callbacks = (DataCallback) activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_family_sleep_history, null);
		
		hostActivity = (MyHealthSportInfoActivity) getActivity();
		appContext = (AppContext) hostActivity.getApplication();
		userId = hostActivity.getIntent().getStringExtra("key_userid");
		
		initViews();
		
		return rootView;
	}

	private void initViews() {
		// initList must run first, because it assigns refreshList, which the next line uses.
		initList();
		refreshList.startRefresh(true, 20L);
		
		Button history = (Button) rootView.findViewById(R.id.btn_history);
		startText = (TextView) rootView.findViewById(R.id.tv_time_start);
		endText = (TextView) rootView.findViewById(R.id.tv_time_end);
		
		history.setOnClickListener(this);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
	}

	/**
	 * 界面响应事件
	 */
	private void handleResponse(JSONObject response) {
		if (response == null) {
			ToastUtils.showText(appContext, "暂时未有信息");
			return;
		}

		if (!response.optBoolean("type")) {
			// Show the reason for the failure.
			ToastUtils.showText(appContext, response.optString("msg", "发生未知错误"));
			return;
		}

		updateHistory(response.optJSONArray("jsonarray"));
	}

	/**
	 * 数据请求事件
	 */
	private void loadHistory(boolean isFirst) {
		// 提交请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getsportslist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		final JSONObject cache = appContext.getCachedJson("http://service.example:8866/act/json_201411/sports.jsp",
				params);

		// A request is made only when isFirst is true or nothing is cached; otherwise the cached
		// reply is rendered directly.
		if (cache == null || isFirst) {
			appContext.requestJsonWithErrorListener(
					"http://service.example:8866/act/json_201411/sports.jsp", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handleResponse(response);
						}
					}, new Response.ErrorListener() {
						// On failure, the cached reply (or null) goes through handleResponse,
						// which shows a toast when it is null.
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

	private void initList() {
		refreshList = (PullToRefreshListView) rootView
				.findViewById(R.id.tab4listviewRefresh);
		// Pull-up loading is off; only pull-down refresh is active, and onLoadMore does nothing.
		refreshList.setPullLoadEnabled(false);
		refreshList.setPullRefreshEnabled(true);
		
		refreshList
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Passing false reuses the cache when one exists, so a pull only reaches
						// the network when nothing is cached.
						loadHistory(false);
					}

					@Override
					public void onLoadMore() {
						// 加载 下一页，暂时不请求
					}
				});

		listView = refreshList.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		// Converts 16 dp to pixels for the current screen density; with the transparent divider,
		// rows are separated by empty space.
		listView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics()));
		listView.setSelector(android.R.color.transparent);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void updateHistory(JSONArray tempData) {
		// Stored even when the array is empty, so history() can pass the raw array on.
		historyData = tempData;
		if (historyList == null) {
			historyList = new ArrayList<SportBean>();
		} else {
			historyList.clear();
		}
		// tempData must be non-null here, since handleResponse passes optJSONArray's result
		// straight through.
		for (int i = 0; i < tempData.length(); i++) {
			JSONObject data = tempData.optJSONObject(i);
			SportBean hList = new SportBean();
			hList.parseDayJson(data);
			historyList.add(hList);
		}
		
		// An empty reply leaves the labels, the adapter and the list visibility as they were.
		if (historyList != null && historyList.size() > 0) {
			// The last item fills the start label and the first item fills the end label. Each
			// date is cut to its first 10 characters, the yyyy-MM-dd part.
			startText.setText(historyList.get(historyList.size() - 1).getDate()
					.substring(0, 10));
			endText.setText(historyList.get(0).getDate().substring(0, 10));
			
			if (adapter == null) {
				// Mode 1, with this fragment as the ActionListener; the same list instance is
				// reused, so notifyDataSetChanged picks up new rows.
				adapter = new SportListAdapter(hostActivity, historyList, this, 1);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			listView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void openTip(View view, String ttype) {
		Intent it = new Intent(hostActivity, PhoneCareService.class);
		it.putExtra("http", ttype);
		it.putExtra("title", "血压健康贴士");
		startActivity(it);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time_start:
			showDatePicker("选择起始时间", startDateListener);
			break;
		case R.id.tv_time_end:
			showDatePicker("选择结束时间", endDateListener);
			break;
		case R.id.btn_history:
			history(v);
			break;
		}
	}
	
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, so month + 1 is shown. Parts are not zero-padded:
			// the 5th of March appears as the year followed by -3-5.
			dateDialogOpen = false;
			// Marks the labels as user-chosen, which switches history() to the date-range branch.
			manualQuery = true;
			startText.setText("" + year + "-" + (month + 1) + "-"
					+ dayOfMonth);
		}
	};
	
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			dateDialogOpen = false;
			manualQuery = true;
			endText.setText("" + year + "-" + (month + 1) + "-"
					+ dayOfMonth);
		}
	};
	
	@Override
	public void onTipEvent(View view, String type, String tipString) {
	}
	
	/**
	 * 跳转到图形报表界面
	 * 
	 * @param v
	 */
	private void history(View v) {
		// With hand true, the two label texts are sent as start and end; with hand false, the
		// loaded JSON is sent as data.
		if (manualQuery) {
			String start = startText.getText().toString();
			String end = endText.getText().toString();
			Intent intent = new Intent(hostActivity,
					HistoryYundongActivity.class);
			intent.putExtra("hand", true);
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			intent.putExtra("key_userid", userId);
			intent.putExtra("key_username", hostActivity.getUserName());
			intent.putExtra("key_headpic", hostActivity.getHeadPic());
			startActivity(intent);

		} else {
			// historyData stays null until a reply with type true arrives, so before then the
			// report cannot open from loaded data.
			if (historyData == null || StringUtils.isEmpty(historyData.toString())) {
				Toast.makeText(hostActivity, "无数据，无法查看数据报表", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(hostActivity, HistoryYundongActivity.class);
				intent.putExtra("hand", false);
				intent.putExtra("data", "" + historyData.toString());
				intent.putExtra("key_userid", userId);
				intent.putExtra("key_username",
						hostActivity.getUserName());
				intent.putExtra("key_headpic",
						hostActivity.getHeadPic());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 弹出时间日期选择器
	 * 
	 * @param title
	 *            选择器的标题
	 * @param listener
	 *            选择事件监听器
	 */
	private void showDatePicker(String title,
			DatePickerDialog.OnDateSetListener listener) {
		dateDialogOpen = false;
		
		// The dialog opens at today's date in the device's default calendar.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(
				hostActivity, listener, year, month, day);
		// setCancelable(false) stops the back key from closing the dialog.
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.show();
	}
	
}
