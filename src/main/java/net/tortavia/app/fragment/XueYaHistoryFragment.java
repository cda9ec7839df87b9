/*
 * Lists the user's blood-pressure history in a pull-to-refresh list, requesting the whole list
 * without date parameters, and falls back to the cached copy when the network fails. The start and
 * end labels are filled from the last and first entries received; the date pickers only rewrite
 * those labels. onAttach requires the host to implement DataCallback, and onCreateView casts it to
 * MyHealthXueYaInfoActivity. The history button shuts down the pairing manager held in
 * XueYaDynamicFragment's static field, so that fragment must have created its view first.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.DataListAdapter;
import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.MyHealthXueYaInfoActivity;
import net.tortavia.app.ui.bean.BloodPressureBean;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class XueYaHistoryFragment extends Fragment implements View.OnClickListener, ActionListener{
	
	MyHealthXueYaInfoActivity activity;
	private View rootView;
	private AppContext appContext;
	
	PullToRefreshListView refreshListView;

	private ListView listView;
	
	private DataListAdapter adapter;
	
	List<BloodPressureBean> beanList;
	
	TextView startDateView;
	TextView endDateView;
	
	/**
	 * Keeps the last non-empty array that was shown; an empty response does not replace it.
	 */
	JSONArray dataArray;
	
	boolean isRefreshing = false;
	boolean isLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_family_sleep_history, null);

		activity = (MyHealthXueYaInfoActivity) getActivity();
		appContext = (AppContext) activity.getApplication();
		// Read before initViews, because the refresh started there leads to loadData, which sends
		// userId as "foruserid".
		userId = activity.getIntent().getStringExtra("key_userid");
		
		initViews();
		return rootView;
	}


	private void initViews(){
		
		Button button = (Button) rootView.findViewById(R.id.btn_history);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the static field, which XueYaDynamicFragment sets in its initData; before
				// that it is null.
				XueYaDynamicFragment.omronManager.closeServerSocket();
				XueYaDynamicFragment.omronManager.unregister();
				
			}
		});

		initRefreshList();
		// Starts a refresh right after initRefreshList has registered the listener that maps
		// refreshes to loadData(true).
		refreshListView.doPullRefreshing(true, 20l);
		
		startDateView = (TextView) rootView.findViewById(R.id.tv_time_start);
		endDateView = (TextView) rootView.findViewById(R.id.tv_time_end);
		startDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens on fixed values rather than on the label's current text;
				// DatePickerDialog counts the month from zero.
				int year = 2014;
				int month = 7;
				int day = 2;
				DatePickerDialog dailog = new DatePickerDialog(activity, startDateListener, year, month, day);
				dailog.setTitle("选择起始日期");
				dailog.show();
			}
		});
		
		endDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int year = 2014;
				int month = 7;
				int day = 22;
				DatePickerDialog dailog = new DatePickerDialog(activity, endDateListener, year, month, day);
				dailog.setTitle("选择结束日期");
				dailog.show();
			}
		});
	}
	
	/**
	 * A null response shows a "no information yet" toast here, unlike the dynamic fragment, which
	 * shows a generic error.
	 */
	private void handleResponse(JSONObject data){
		if (data == null) {
			ToastUtils.showToast(appContext, "暂时未有信息");
			return;
		}
		boolean success = data.optBoolean("type");
		if(!success){
			String msg = data.optString("msg", "发生未知错误");
			ToastUtils.showToast(appContext, msg);
			return;
		}
		
		JSONArray hstListArray = data.optJSONArray("jsonarray");
		
		showData(hstListArray);
	}
	
	String userId = "";
	
	private void loadData(boolean loadNet){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbpdatalist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		final JSONObject cache = appContext.getCachedJson("http://health.example:8866/act/json_201411/bloodpressure.jsp", params);
		// Only the two network callbacks end the pull indicator; the cache-only branch leaves it
		// as it is.
		if (cache == null || loadNet) {
			appContext.requestJsonWithErrorListener("http://health.example:8866/act/json_201411/bloodpressure.jsp", params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					refreshListView.onPullDownRefreshComplete();
					handleResponse(response);
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					refreshListView.onPullDownRefreshComplete();
					handleResponse(cache);
				}
				
			});
		} else {
			handleResponse(cache);
		}
	}
	
	DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Adds one to the zero-based month and writes no zero padding, so month index 0 and
			// day 5 give "<year>-1-5".
			monthOfYear = monthOfYear + 1;
			String date = year + "-" + monthOfYear + "-" + dayOfMonth;// 设置你要的日期格式
			startDateView.setText(date);
		}
	};
	
	DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			monthOfYear = monthOfYear + 1;
			String date = year + "-" + monthOfYear + "-" + dayOfMonth;// 设置你要的日期格式
			endDateView.setText(date);
		}
	};
	
	private void initRefreshList(){
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.tab4listviewRefresh);
		// Pull-up loading is off and only pull-down refresh is on, and it always reloads from the
		// network.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			} });
		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(this.getResources().getDrawable(android.R.color.transparent));
		// The 16 dp gap is converted to pixels for the current screen density.
		listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
		listView.setSelector(android.R.color.transparent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * Items are parsed with parse, not parseListItem as in the dynamic list. The start label takes
	 * the last item and the end label the first, using the first 10 characters of getTime, so each
	 * time string needs at least 10 characters. A new adapter is built on every call.
	 */
	private void showData(JSONArray dataArray) {
		if (dataArray != null && dataArray.length() > 0) {
			this.dataArray = dataArray;
			beanList = new ArrayList<BloodPressureBean>();
			
			for(int i=0; i<dataArray.length(); i++){
				BloodPressureBean bpBean = new BloodPressureBean();
				bpBean.parse(dataArray.optJSONObject(i));
				beanList.add(bpBean);
			}
			if (beanList != null && beanList.size() > 0) {
				startDateView.setText(beanList.get(beanList.size()-1).getTime().substring(0, 10));
				endDateView.setText(beanList.get(0).getTime().substring(0, 10));
				
				if(adapter == null){
					adapter = new DataListAdapter(activity, beanList, this, 1);
					listView.setAdapter(adapter);
				}else{
					adapter = new DataListAdapter(activity, beanList, this, 1);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				listView.setVisibility(View.VISIBLE);
			} 
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	DataCallback callbacks = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws during attach when the host lacks DataCallback; the cast below then cannot fail.
		if (!(activity instanceof DataCallback)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		
		callbacks = (DataCallback) activity;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void openWebPage(View webView, String url) {
		Intent jump = new Intent(activity, PhoneCareService.class);
		jump.putExtra("http", url);
		// The title is a fixed string here, while the dynamic fragment reads it from a resource.
		jump.putExtra("title", "血压健康贴士");
		startActivity(jump);
	}
	
	@Override
	public void onLoadEvent(View webView, String url, String tag) {
		
	}

}
