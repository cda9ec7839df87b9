/*
 * Lists a family member's past blood-oxygen or temperature measurements in a pull-to-refresh list
 * and opens a report for them. A pull-down calls loadData(true), which asks the server for the
 * whole list and falls back to the cached copy on failure. showResult and showList parse the
 * reply, fill the adapter and set the start and end date labels from the first and last records.
 * The date pickers write a chosen date into dateFilter and a label, and the show button then opens
 * HistoryOxygenActivity with either that range or the raw JSON of the last loaded list. Tapping a
 * row hands its record to the owning activity through the DataCallback stored in onAttach.
 */
package net.tortavia.app.fragment;

import android.content.Intent;
import android.widget.AdapterView;
import java.util.Calendar;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.app.ui.HistoryOxygenActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.OxygenListAdapter;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.IndexActivity;
import net.tortavia.app.ui.MyFamilyOxygenActivity;
import net.tortavia.app.ui.bean.OxygenRecord;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OxygenHistoryFragment extends Fragment implements View.OnClickListener {
	MyFamilyOxygenActivity ownerActivity; //拥有该Fragment的Activity
	AppContext appContext; //全局Context

	private View rootView;

	private ListView listView;

	/**
	 * The same list object is given to the adapter, and row clicks index into it by position.
	 */
	List<OxygenRecord> records;

	PullToRefreshListView refreshList; //下拉刷新列表
	private OxygenListAdapter adapter; //列表适配器
	TextView startDateText; //开始日期
	TextView endDateText;   //结束日期

	/**
	 * Set to true only after a non-empty parse and never reset. It lets the show button fall back
	 * to lastList.
	 */
	boolean hasRecords = false; //是否已有记录
	boolean loading = false;

	DataCallback callbacks = null;
	/**
	 * Stays empty until either picker sets a date. Once it is non-empty, the show button sends a
	 * date range instead of the loaded data.
	 */
	String dateFilter = "";   //日期过滤
	
	//初始化结构
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.my_family_sleep_history, null);

		// The host must be a MyFamilyOxygenActivity, or this cast throws ClassCastException.
		ownerActivity = (MyFamilyOxygenActivity)getActivity();
		appContext = (AppContext)ownerActivity.getApplication();

		bindViews();
		
		return rootView;
	}

	private void bindViews(){
		
		//查看结果
		Button btnShow = (Button)rootView.findViewById(R.id.btn_history);
		btnShow.setOnClickListener(new OxygenHistoryShowListener(this));
		
		//历史记录列表
		initList();

		refreshList.doPullRefreshing(true, 20L);

		startDateText = (TextView)rootView.findViewById(R.id.tv_time_start);
		endDateText = (TextView)rootView.findViewById(R.id.tv_time_end);

		startDateText.setOnClickListener(new OxygenHistoryStartDateClickListener(this));
		endDateText.setOnClickListener(new OxygenHistoryEndDateClickListener(this));
	}

	/**
	 * A null reply does nothing here. A reply whose type is false shows its msg, or a generic
	 * error when msg is missing.
	 */
	private void showResult(JSONObject jsonObject){
		if (jsonObject != null) {
			if (jsonObject.optBoolean("type")) {
				showList(jsonObject.optJSONArray("jsonarray"));
			}
			else {
				ToastUtils.showToast(appContext, jsonObject.optString("msg", "发生未知错误"));
			}
		}
	}

	/**加载历史测量信息
	 * @param useCache 是否使用缓存数据
	 */
    private void loadData(boolean useCache){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getdatalist");
        
        // enterFlag 0 asks for blood oxygen; any other value asks for temperature.
        if(ownerActivity.enterFlag == 0){
        	params.put("signtype", "spo2");
        }
        else{
        	params.put("signtype", "temp");
        }
    
        params.put("userid", "" + appContext.getUserId());

        // Uses the selected family member when IndexActivity has one, otherwise the signed-in
        // user's own id.
        if(IndexActivity.familyMember != null) {
            params.put("foruserid", IndexActivity.familyMember.get("key_userid"));
        }
        else {
            params.put("foruserid", "" + appContext.getUserId());
        }

        JSONObject result = appContext.getCachedJson("http://health.example:8866/app/action/appdata.jsp", params);
        // The pull-down passes true, so a refresh always requests from the server and keeps the
        // cache only for the error listener.
        if(result != null && !useCache) {
            showResult(result);
        } else {

            appContext.requestJsonWithErrorListener("http://health.example:8866/app/action/appdata.jsp",
                    params,
                    new OxygenHistoryResponseListener(this),
                    new OxygenHistoryErrorListener(this, result));
        }
    }

    //初始化列表
    private void initList(){
		refreshList = (PullToRefreshListView)rootView.findViewById(R.id.tab4listviewRefresh);

		refreshList.setPullLoadEnabled(false); //取消加载更多
		refreshList.setPullRefreshEnabled(true);
		refreshList.setOnRefreshListener(new OxygenHistoryRefreshListener(this));


        listView = refreshList.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);

        listView.setDivider(getResources().getDrawable(android.R.color.transparent));
        // Turns 16 dp into pixels for the current screen. For example, a density of 2 gives a 32
        // px gap between rows.
        listView.setDividerHeight((int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        listView.setSelector(android.R.color.transparent);

	    listView.setOnItemClickListener(new OxygenHistoryItemClickListener(this));

	}

	private void showList(JSONArray jsonArray){
        // When the parse is null or empty, nothing changes: the old records, adapter data and date
        // labels stay as they were.
        if(jsonArray == null) {
            ToastUtils.showToast(appContext, "暂时未有信息");
        }else{
            OxygenRecord sportResult = new OxygenRecord();
            
            List<OxygenRecord> parsed;
            if(ownerActivity.enterFlag == 0){
            	parsed = sportResult.parseList(jsonArray, 0);
            }
            else{
            	parsed = sportResult.parseList(jsonArray, 1);
            }

            if(parsed != null && parsed.size() > 0) {
                records = parsed;
                // Kept so the show button can pass the raw JSON of the list actually on screen.
                lastList = jsonArray;

                if(adapter == null) {
                    adapter = new OxygenListAdapter(appContext, records, ownerActivity.enterFlag);
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.setData(records);
                    adapter.notifyDataSetChanged();
                }

                String minDate = "----/--/--";
                String maxDate = "----/--/--";

                // The last record gives the start label and the first gives the end label, so the
                // list is taken as newest first.
                int lastInd = records.size() - 1;
                if(lastInd >= 0 && records.get(lastInd) != null) {
                    minDate = records.get(lastInd).getDate();

                    // 解析到日期
                    if(minDate.length() > 10) {
                        minDate = minDate.substring(0, 10);
                    }
                }

                // get(0) cannot go out of range here, because this branch runs only for a
                // non-empty list.
                if(records.get(0) != null) {
                    maxDate = records.get(0).getDate();

                    // 解析到日期
                    if(maxDate.length() > 10) {
                        maxDate = maxDate.substring(0, 10);
                    }
                }

                // Both labels are set by code here, which is why the show button can read a range
                // from them even if only one picker was used.
                startDateText.setText(minDate);
                endDateText.setText(maxDate);

                hasRecords = true;
            }
        }
	}
	
	
	
	
	//按钮事件
	@Override
	public void onClick(View v) {
		// The switch has no cases, so clicks routed here have no effect.
		switch(v.getId()){
		}
	}
	
	//设置数据回调
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Attaching to an activity that does not implement DataCallback throws, so callbacks is
		// non-null once the fragment is attached.
		if(!(activity instanceof DataCallback)){
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callbacks = (DataCallback)activity;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int years, int monthOfYear, int dayOfMonth) {
            String date = "";

            // monthOfYear is zero-based, so monthOfYear < 9 means a one-digit month that gets a
            // leading zero. For example, monthOfYear 2 and day 5 give the year followed by /03/05,
            // and monthOfYear 10 and day 12 give /11/12.
            if(monthOfYear < 9 && dayOfMonth <= 9){
                date = "" + years + "/0" + (monthOfYear + 1) + "/0" + dayOfMonth;
            }
            else if(monthOfYear < 9){
                date = "" + years + "/0" + (monthOfYear + 1) + "/" + dayOfMonth;
            }
            else if(dayOfMonth <= 9){
                date = "" + years + "/" + (monthOfYear + 1) + "/0" + dayOfMonth;
            }
            else{
                date = "" + years + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            }

            // Only the start label changes. dateFilter holds whichever date was picked last, from
            // either picker, and only its emptiness is checked later.
            if(callbacks != null) { //回调
                dateFilter = date;
                startDateText.setText(dateFilter);
            }
        }
    };

    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int years, int monthOfYear, int dayOfMonth) {
            String date = "";

            if(monthOfYear < 9 && dayOfMonth <= 9) {
                date = "" + years + "/0" + (monthOfYear + 1) + "/0" + dayOfMonth;
            }
            else if(monthOfYear < 9) {
                date = "" + years + "/0" + (monthOfYear + 1) + "/" + dayOfMonth;
            }
            else if(dayOfMonth <= 9){
                date = "" + years + "/" + (monthOfYear + 1) + "/0" + dayOfMonth;
            }
            else {
                date = "" + years + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            }

            // Same formatting as startDateListener, but the result goes to the end label.
            if(callbacks != null) { //回调
                dateFilter = date;
                endDateText.setText(dateFilter);
            }
        }
    };

	/** 查看报表: 选了日期则按日期范围, 否则用已载入的记录 */
	static class OxygenHistoryShowListener implements View.OnClickListener {
		private final OxygenHistoryFragment fragment;

		OxygenHistoryShowListener(OxygenHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			OxygenHistoryFragment f = fragment;
			Intent intent = new Intent(f.ownerActivity, HistoryOxygenActivity.class);
			intent.putExtra("enterFlag", f.ownerActivity.enterFlag);
			intent.putExtra("key_userid", f.ownerActivity.getIntent().getStringExtra("key_userid"));
			intent.putExtra("key_username", f.ownerActivity.getUsername());
			intent.putExtra("key_headpic", f.ownerActivity.getHeadPic());
			// Range mode sends the label texts rather than dateFilter, so the start and end can
			// mix picked dates with dates filled in by showList.
			if (f.dateFilter.length() > 0) {
				intent.putExtra("hand", true);
				intent.putExtra("start", f.startDateText.getText().toString());
				intent.putExtra("end", f.endDateText.getText().toString());
			} else if (f.hasRecords) {
				intent.putExtra("hand", false);
				// lastList is set together with hasRecords in showList, so it is non-null whenever
				// this branch runs.
				intent.putExtra("data", f.lastList.toString());
			} else {
				ToastUtils.showToast(f.ownerActivity, "无数据，无法查看数据报表");
				return;
			}
			f.startActivity(intent);
		}
	}

	static class OxygenHistoryStartDateClickListener implements View.OnClickListener {
		private final OxygenHistoryFragment fragment;

		OxygenHistoryStartDateClickListener(OxygenHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Each picker opens at today's date, not at the date currently shown in the label.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(fragment.ownerActivity, fragment.startDateListener, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	static class OxygenHistoryEndDateClickListener implements View.OnClickListener {
		private final OxygenHistoryFragment fragment;

		OxygenHistoryEndDateClickListener(OxygenHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(fragment.ownerActivity, fragment.endDateListener, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	static class OxygenHistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final OxygenHistoryFragment fragment;

		OxygenHistoryRefreshListener(OxygenHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.loadData(true);
		}
	}

	static class OxygenHistoryResponseListener implements Response.Listener<JSONObject> {
		private final OxygenHistoryFragment fragment;

		OxygenHistoryResponseListener(OxygenHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResponse(JSONObject response) {
			// Ends the pull-down indicator first, then parses whatever the server sent.
			fragment.refreshList.onPullDownRefreshComplete();
			fragment.showResult(response);
		}
	}

	/** 请求失败时显示缓存的那一份 */
	static class OxygenHistoryErrorListener implements Response.ErrorListener {
		private final OxygenHistoryFragment fragment;
		private final JSONObject cache;

		OxygenHistoryErrorListener(OxygenHistoryFragment fragment, JSONObject cache) {
			this.fragment = fragment;
			this.cache = cache;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			fragment.refreshList.onPullDownRefreshComplete();
			// A null cache reaches showResult's null branch, which shows nothing, so a failed
			// first load leaves the list empty without a message.
			fragment.showResult(cache);
		}
	}

	/** 选中的一条回到动态页显示 */
	static class OxygenHistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final OxygenHistoryFragment fragment;

		OxygenHistoryItemClickListener(OxygenHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The record at the clicked position is passed to the owning activity's onDataUpdated.
			fragment.callbacks.onDataUpdated(fragment.records.get(position));
		}
	}

	/** 最近一次载入的记录 (原来的 JSON), 给报表用 */
	JSONArray lastList;
}
