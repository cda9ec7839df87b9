/*
 * Shows one day of blood-oxygen or body-temperature measurements for a family member. The owning
 * MyFamilyOxygenActivity's enterFlag picks which: requests and parsing use spo2 when it is 0 and
 * temp otherwise. loadData builds the request for currentDate and either shows the cached JSON or
 * asks the server. Replies come back through the static listener classes to handleResponse, which
 * stores the neighbouring dates and fills the headline record (showDay) and the day's list
 * (showList). The arrows move currentDate to prevDate or nextDate and reload, and tapping a list
 * row goes through updateData to replace the headline record.
 */
package net.tortavia.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.OxygenListAdapter;
import net.tortavia.app.ui.MyFamilyOxygenActivity;
import net.tortavia.app.ui.bean.OxygenRecord;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OxygenBehaviourFragment extends Fragment implements View.OnClickListener {
	Activity activity;//拥有该Fragment的Activity
	AppContext appContext; //全局Context

	private View rootView;
	PullToRefreshScrollView refreshScrollView; //下拉刷新
	private ScrollView scrollView;
	private LinearLayout contentLayout;


	private TextView dateText, valueText, infoText, statusText, titleText;
	private ImageView leftArrow, rightArrow;

    /**
     * 测量记录列表
     */
	private ListView reportList;
	private OxygenListAdapter reportAdapter;
	private List<OxygenRecord> reportItems = null;
    private OxygenRecord currentItem = null;

	private Intent intent;
	/**
	 * currentDate starts as the launching intent's key_time and is cut to ten characters before
	 * each request. prevDate and nextDate come from the last successful reply, and the arrow
	 * handler treats null or empty as "no neighbouring day".
	 */
	private String prevDate, nextDate, currentDate, userId;

	/**
	 * Read from the config preferences in onCreateView and cleared after the guide is shown once,
	 * so each fragment instance shows the guide at most one time.
	 */
	private boolean showGuide = false;
	
    /**
     * Indexed directly by a record's spo2 or temp level, so a level must be 0 to 5; any other
     * value throws ArrayIndexOutOfBoundsException in showRecord.
     */
    private final int[] levelColors = new int[] { 
    	R.color.oxygen_zlcolor1,
    	R.color.oxygen_zlcolor2,
    	R.color.oxygen_zlcolor3,
    	R.color.oxygen_zlcolor4,
    	R.color.oxygen_zlcolor5,
    	R.color.oxygen_zlcolor6
    };
    
	//初始化结构
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){

		// The root of this layout must be a PullToRefreshScrollView, because setupRefresh casts
		// rootView to that type.
		rootView = inflater.inflate(R.layout.my_family_sleep_pull, null);

		activity = getActivity();
		appContext = (AppContext)activity.getApplication();

		// Must run before the next lines: it sets intent, which is read here, and
		// refreshScrollView, which is used below.
		initViews();
		
		currentDate = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");
		// With true, this always goes to the server, and any cached copy is passed along for the
		// error listener.
		loadData(true);
		
		refreshScrollView.doPullRefreshing(true, 20L);
		
		showGuide = ToastUtils.getBooleanPreference(activity, "config", "guide_data");
		
		return rootView;
	}

	private void setupRefresh(){
		refreshScrollView = (PullToRefreshScrollView)rootView;

		refreshScrollView.setPullRefreshEnabled(true);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		refreshScrollView.setLayoutParams(lp);

		refreshScrollView.setPullLoadEnabled(true);
		refreshScrollView.setPullRefreshEnabled(true);

		scrollView = refreshScrollView.getRefreshableView();
		// The oxygen content is inflated on its own and placed inside the scroll view. Because it
		// sits under rootView, the findViewById calls in initViews reach its views, so
		// setupRefresh has to run before them.
		contentLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.my_family_oxygen_behaviour, null);
		scrollView.addView(contentLayout);

		// Each pull-down reloads currentDate with loadData(true), so it always hits the server.
		refreshScrollView.setOnRefreshListener(new OxygenBehaviourRefreshListener(this));
	}

	private void initViews(){
		setupRefresh();

		intent = activity.getIntent();

		titleText = (TextView)rootView.findViewById(R.id.tv_family_sport);

		dateText = (TextView)rootView.findViewById(R.id.tv_oxygen_date);
		valueText = (TextView)rootView.findViewById(R.id.tv_oxygen_value);
		infoText = (TextView)rootView.findViewById(R.id.tv_oxygen_info);
		statusText = (TextView)rootView.findViewById(R.id.tv_oxygen_status);

		leftArrow = (ImageView)rootView.findViewById(R.id.iv_sports_left);
		rightArrow = (ImageView)rootView.findViewById(R.id.iv_sports_right);
		reportList = (ListView)rootView.findViewById(R.id.lv_sports_baogao);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		
		
		// The labels test for 1, while requests and parsing test for 0, so the two choices match
		// only when enterFlag is 0 or 1.
		if(((MyFamilyOxygenActivity)activity).enterFlag == 1) {
			titleText.setText("体温");
			infoText.setText("摄氏度[℃]");
		}
		else{
			titleText.setText("血氧");
			infoText.setText("血氧饱和度");
		}
		
	}

	/**
	 * 加载当日测量数据
	 */
	private void loadData(boolean useCache) {
        // 解析到日期
        if(currentDate.length() > 10) {
            // A value longer than ten characters keeps only its first ten, so a date-time string
            // is sent as just its date part.
            currentDate = currentDate.substring(0, 10);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getdaydata");
        params.put("nowdate", currentDate);
        
        if(((MyFamilyOxygenActivity)activity).enterFlag == 0){
        	params.put("signtype", "spo2");
        }
        else{
        	params.put("signtype", "temp");
        }
        
        params.put("userid", "" + appContext.getUserId());
        // userid is the signed-in user from the app context; foruserid is the member taken from
        // the launching intent.
        params.put("foruserid", userId);
        
        // The cache is looked up under the same URL that requests go to. When a request is
        // made, the cached result, possibly null, goes to the error listener.
        JSONObject result = appContext.getCachedJson("http://health.example:8866/app/action/appdata.jsp", params);
        // Only when useCache is false and a cached copy exists is the cache shown with no request.
        // For example, an arrow tap calls loadData(false), so a day already cached appears at
        // once. Every other case asks the server.
        if(result != null && !useCache) {
            handleResponse(result);
        } else {
            appContext.requestJsonWithErrorListener("http://health.example:8866/app/action/appdata.jsp",
                    params,
                    new OxygenBehaviourResponseListener(this),
                    new OxygenBehaviourErrorListener(this, result));
        }

    }
	
    public void showRecord(OxygenRecord item) {
        dateText.setText(item.getDate());
        
        if(((MyFamilyOxygenActivity)activity).enterFlag == 0){
        	// Colour, value and status all come from the same record, picked by enterFlag: the
        	// spo2 fields for 0, the temp fields otherwise.
        	statusText.setTextColor(getResources().getColor(levelColors[item.getSpo2Level()]));
        	valueText.setText(item.getSpo2Value());
        	statusText.setText(item.getSpo2Status());
        }
        else{
        	statusText.setTextColor(getResources().getColor(levelColors[item.getTempLevel()]));
        	valueText.setText(item.getTempValue());
        	statusText.setText(item.getTempStatus());
        }
    }

    private void showDay(JSONObject json) {
        // A missing day object changes nothing, so the previous headline record stays on screen.
        if(json != null) {
            OxygenRecord reportItem = new OxygenRecord();
            
           if(((MyFamilyOxygenActivity)activity).enterFlag == 0){
        	   // The second argument tells parseRecord which kind to read: 0 for blood oxygen, 1
        	   // for temperature. A null result leaves currentItem null and shows the no-data
        	   // toast.
        	   currentItem = reportItem.parseRecord(json, 0);
           }
           else{
        	   currentItem = reportItem.parseRecord(json, 1);
           }

            if(currentItem != null) {
                showRecord(currentItem);
            }
            else {
                ToastUtils.showToastRes(activity, R.string.no_data);
            }
        }
    }

    private void showList(JSONArray jsonArray) {
        if(jsonArray != null) {
            OxygenRecord sportResult = new OxygenRecord();
            
            if(((MyFamilyOxygenActivity)activity).enterFlag == 0){
            	reportItems = sportResult.parseList(jsonArray, 0);
            }
            else{
            	reportItems = sportResult.parseList(jsonArray, 1);
            }

            // A null or empty parse hides the list and shows the no-data toast, while reportItems
            // keeps the empty or null result.
            if(reportItems != null && reportItems.size() > 0) {
                reportList.setVisibility(View.VISIBLE);

                // The adapter and its row listener are created once. Later replies only swap its
                // data and notify it.
                if(reportAdapter == null) {
                    reportAdapter = new OxygenListAdapter(appContext, reportItems, ((MyFamilyOxygenActivity)activity).enterFlag);
                    reportAdapter.setItemListener(new OxygenBehaviourItemListener(this));
                    reportList.setAdapter(reportAdapter);
                }
                else {
                    reportAdapter.setData(reportItems);
                    reportAdapter.notifyDataSetChanged();

                }
                
                //按子项高度计算列表总高度
                int totalHeight = 0;
                for (int i = 0; i < reportItems.size(); i++) {
                    // Passing a null convertView builds a fresh row for each index. measure(0, 0)
                    // uses UNSPECIFIED in both directions, so each row reports its natural height.
                    View listItem = reportAdapter.getView(i, null, reportList);
                    if(listItem != null) {
                        // 计算子项View 的宽高
                        listItem.measure(0, 0);
                        // 统计所有子项的总高度
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }

                ViewGroup.LayoutParams params = reportList.getLayoutParams();
                // The sum of row heights plus one divider between each pair of rows. For example,
                // 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
                params.height = totalHeight + (reportList.getDividerHeight() * (reportAdapter.getCount() - 1));
            }
            else {
                reportList.setVisibility(View.GONE);
                ToastUtils.showToastRes(activity, R.string.no_data);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
	        case R.id.iv_sports_left:
	            // With no earlier day this only shows the history_data toast; the refresh call
	            // below runs in both branches.
	            if(prevDate != null && prevDate.length() > 0) {
	                currentDate = prevDate;
	                loadData(false);
	            }
	            else {
	                ToastUtils.showToastRes(activity, R.string.history_data);
	            }

	            refreshScrollView.doPullRefreshing(true, 20L);

	            break;
	        case R.id.iv_sports_right:
	            if(nextDate != null && nextDate.length() > 0) {
	                currentDate = nextDate;
	                refreshScrollView.doPullRefreshing(true, 20L);
	                loadData(false);
	            }
	            else {
	                ToastUtils.showToastRes(activity, R.string.update_data);
	            }
	            break;
	        
	        case R.id.btn_sleep_url:
	        	// Opens the tip page of the headline record in PhoneCareService, passing its URL
	        	// and a blood-oxygen tips title. Nothing happens when the record has no URL.
	        	String url = currentItem.getTipUrl();
	        	if(url != null && url.length() > 0){
	                 intent = new Intent(activity, PhoneCareService.class);
	                 intent.putExtra("http", url);
	                 intent.putExtra("title", "血氧健康贴士");
	                 startActivity(intent);
	        	}
	        	break;
		}
	}


	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
    /**
     * A reply whose type is true updates the dates, the headline and the list. A reply whose type
     * is false shows its msg and returns before the guide. A null reply shows a generic error
     * toast and still reaches the guide step.
     */
    final void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.optBoolean("type")) {
                // optString returns an empty string for a missing key, which onClick reads as "no
                // neighbouring day".
                prevDate = jsonObject.optString("prvdate");
                nextDate = jsonObject.optString("nextdate");

                showDay(jsonObject.optJSONObject("jsonarray"));
                // The day's headline record is under "jsonarray" as an object, and the day's list
                // is under "listarry" as an array.
                showList(jsonObject.optJSONArray("listarry"));
            }
            else {
                ToastUtils.showToast(appContext, jsonObject.optString("msg", "发生未知错误"));
                return;
            }

        } else {
            ToastUtils.showToast(activity, "发生未知错误");
        }
        
        // 显示页面使用说明
        if(showGuide){
        	ToastUtils.showGuidePage(activity, 2);
        	showGuide = false;
        }
    }

    /** 显示在历史里选中的一条测量 */
    public void updateData(OxygenRecord record) {
        // Stores the record as currentItem as well as showing it, so the tip button afterwards
        // opens this record's URL.
        currentItem = record;
        showRecord(record);
    }

    static class OxygenBehaviourRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private final OxygenBehaviourFragment fragment;

        OxygenBehaviourRefreshListener(OxygenBehaviourFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Same path as the first load: a server request, with the cached copy kept for the
            // error listener.
            fragment.loadData(true);
        }
    }

    static class OxygenBehaviourResponseListener implements Response.Listener<JSONObject> {
        private final OxygenBehaviourFragment fragment;

        OxygenBehaviourResponseListener(OxygenBehaviourFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            // A reply that arrives after the fragment is detached is dropped, so it never touches
            // views or resources.
            if (!fragment.isAdded()) {
                return;
            }
            // Ends the pull-down indicator before the reply is applied, whatever it contains.
            fragment.refreshScrollView.onPullDownRefreshComplete();
            fragment.handleResponse(response);
        }
    }

    /** 请求失败时显示缓存的那一份 */
    static class OxygenBehaviourErrorListener implements Response.ErrorListener {
        private final OxygenBehaviourFragment fragment;
        private final JSONObject cache;

        OxygenBehaviourErrorListener(OxygenBehaviourFragment fragment, JSONObject cache) {
            this.fragment = fragment;
            this.cache = cache;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!fragment.isAdded()) {
                return;
            }
            fragment.refreshScrollView.onPullDownRefreshComplete();
            // A null cache goes to handleResponse's null branch, which shows the generic error
            // toast.
            fragment.handleResponse(cache);
        }
    }

    /** 点当天列表里的一条, 在上方显示它 */
    static class OxygenBehaviourItemListener implements OxygenListAdapter.ItemListener {
        private final OxygenBehaviourFragment fragment;

        OxygenBehaviourItemListener(OxygenBehaviourFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(OxygenRecord record) {
            // The adapter row hands over its record, and updateData makes it the headline record.
            fragment.updateData(record);
        }
    }
}
