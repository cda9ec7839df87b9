/*
 * Shows one day's blood pressure: the first reading goes into a circular graph and the rest into a
 * list, both fetched from the server for `date`. The left and right arrows move to the
 * neighbouring days named in the last successful response. The bluetooth icon opens a scan screen,
 * and its result can start a measurement; the data icon starts one directly. Synced records are
 * turned into JSON and uploaded with the device's name and address. A successful upload sends a
 * broadcast and reloads the day of the upload. The `date`, `prevDate`, `nextDate` and `deviceBean`
 * fields carry state between these steps.
 */
package net.tortavia.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zc.molihealth.omron.HEM7011T.BluetoothPairManager;
import com.zc.molihealth.omron.HEM7011T.Hem7081Manager;
import com.zc.molihealth.omron.HEM7011T.MeasurementRecord;
import com.zc.molihealth.omron.HEM7011T.RetryConfig;
import com.zc.molihealth.omron.HEM7011T.SyncListener;

import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.ScanBleActivity;
import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.DataListAdapter;
import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.ui.MyHealthXueYaInfoActivity;
import net.tortavia.app.ui.bean.BloodPressureBean;
import net.tortavia.app.ui.bean.BluetoothDeviceBean;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.custom.view.CirStatisticGraph;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XueYaDynamicFragment extends Fragment implements View.OnClickListener, SyncListener, ActionListener {
	
	/**
	 * Set in initData by casting getActivity(), so the host must be a MyHealthXueYaInfoActivity or
	 * the cast throws.
	 */
	MyHealthXueYaInfoActivity activity;
	private View rootView;
	private AppContext appContext;
	
	private ImageView leftArrow;
	private ImageView rightArrow;
	
	private ListView listView;
	
	private Intent intent;
	
	private String date;			//当前的日期
	/**
	 * prevDate and nextDate are replaced only by a successful response, and optString makes them
	 * "" when the server omits them; the arrows treat both null and "" as no neighbouring day.
	 */
	private String prevDate;
	private String nextDate;
	
	private String userId = "";
	private java.util.List<BloodPressureBean> bpList;
	
	private DataListAdapter adapter;
	
	private CirStatisticGraph	graph;
	private BloodPressureBean bean;
	
	private ImageView	bluetoothIcon;
	private ImageView	dataIcon;
	
	/**
	 * Static so XueYaHistoryFragment can reach it; it stays null until initData of some instance
	 * of this fragment has run.
	 */
	public static BluetoothPairManager omronManager = null;
	
	private BluetoothDeviceBean deviceBean;
	private Hem7081Manager omronHelper = null;

	/**
	 * Holds the "result" extra from the scan screen and is passed back to that screen on its next
	 * launch; the value 1 together with "firstenter" starts a measurement in onActivityResult.
	 */
	private int connectState = 0;
	
	private final int[] zoneColors = new int[]{
			R.color.sleep_zlcolor1,
			R.color.sleep_zlcolor2,
			R.color.sleep_zlcolor3,
			R.color.sleep_zlcolor4
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_health_xueya_dynamic, null);

		// Order matters: initData fills appContext, date and userId, which loadData sends, and
		// initViews finds graph and listView, which the response handlers write to.
		initData();
		initViews();
		loadData(true);
		return rootView;
	}
	
	private void initViews(){
		leftArrow = (ImageView) rootView.findViewById(R.id.iv_xuetang_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.iv_xuetang_right);
		
		graph = (CirStatisticGraph) rootView.findViewById(R.id.vcircleshow);
		listView = (ListView) rootView.findViewById(R.id.lv_data);
		
		bluetoothIcon = (ImageView) rootView.findViewById(R.id.iv_icon_bluetooth);
		dataIcon = (ImageView) rootView.findViewById(R.id.iv_icon_data);
		
		//添加按钮监听事件
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		bluetoothIcon.setOnClickListener(this);
		dataIcon.setOnClickListener(this);
		
	}
	
	private void initData(){
		activity = (MyHealthXueYaInfoActivity) getActivity();
		appContext = (AppContext) activity.getApplication();
		
		intent = activity.getIntent();
		date = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");
		
		omronManager = BluetoothPairManager.getInstance(activity);
		omronHelper = Hem7081Manager.getInstance(activity);
		
		deviceBean = new BluetoothDeviceBean();
	}
	
	/**
	 * 获取数据
	 * @param loadNet 为true时忽略缓存，从网络加载
	 */
	private void loadData(boolean loadNet){
		// When loadNet is true or nothing is cached for this URL and these params, the data is
		// requested from the network, and on a network error the cached object is shown instead;
		// that object may be null, which ends in the generic error toast. When loadNet is false
		// and a cache exists, no request is made at all.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbpdaydata");
		params.put("nowdate", date);
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		final JSONObject cache = appContext.getCachedJson("http://health.example:8866/act/json_201411/bloodpressure.jsp", params);
		if (cache == null || loadNet) {
			appContext.requestJsonWithErrorListener("http://health.example:8866/act/json_201411/bloodpressure.jsp", params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					handleResponse(response);
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handleResponse(cache);
				}
			});
		} else {
			handleResponse(cache);
		}
	}
	
	public void showBloodPressure(BloodPressureBean bloodBean) {
		// A null bean is ignored, so the graph keeps whatever it showed before.
		if (bloodBean != null) {
			graph.setBloodPressureBean(bloodBean);
			graph.invalidate();
		}
	}

	/**
	 * Changing the day always bypasses the cache.
	 */
	public void setDate(String date) {
		this.date = date;
		loadData(true);
	}
	
	/**
	 * Only element 0 of the array feeds the graph; a missing or empty array clears the graph to
	 * null.
	 */
	private void showDayData(JSONArray jsonArray){
		if (jsonArray != null && jsonArray.length() > 0) {
			bean = new BloodPressureBean();
			bean.parse(jsonArray.optJSONObject(0));
			graph.setBloodPressureBean(bean);
		} else {
			graph.setBloodPressureBean(null);
		}
		
		graph.invalidate();
	}
	
	/**
	 * 显示历史数据列表
	 * @param jsonArray
	 */
	private void showHistoryList(JSONArray jsonArray){
		// The same bpList instance is cleared and refilled so the adapter, which holds that list,
		// sees the new items; with an empty array and no list yet, nothing changes.
		if (jsonArray != null && jsonArray.length() > 0) {
			if (bpList == null) {
				bpList = new ArrayList<BloodPressureBean>();
			} else {
				bpList.clear();
			}
			
			for(int i=0; i<jsonArray.length(); i++){
				// The bean field is overwritten on each pass and ends up pointing at the last list
				// item.
				bean = new BloodPressureBean();
				bean.parseListItem(jsonArray.optJSONObject(i));
				
				bpList.add(bean);
			}
			
			if(adapter == null){
				adapter = new DataListAdapter(activity, bpList, this, 0);
				listView.setAdapter(adapter);
			}else{
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} else if (bpList != null) {
			bpList.clear();
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Stepping between days reuses cached data when present (loadData(false)); the toast is shown
	 * when the server gave no previous day.
	 */
	private void loadPrevDay(){
		if (prevDate != null && prevDate.length() > 0) {
			date = prevDate;
			loadData(false);
		}else{
			ToastUtils.showToast(activity, R.string.history_data);
		}
	}
	
	private void loadNextDay(){
		if (nextDate != null && nextDate.length() > 0) {
			date = nextDate;
			loadData(false);
		}else{
			ToastUtils.showToast(activity, R.string.update_data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xuetang_left://显示前一天数据
			loadPrevDay();
			break;
		case R.id.iv_xuetang_right://显示后一天数据
			loadNextDay();
			break;
		case R.id.iv_icon_bluetooth:
			Intent bleIntent = new Intent(activity, ScanBleActivity.class);
			bleIntent.putExtra("connectState", connectState);
			// Request code 1000 is the one onActivityResult checks for.
			startActivityForResult(bleIntent, 1000);
			break;
		case R.id.iv_icon_data://蓝牙同步结束 上传数据
			omronHelper.startMeasure(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A missing or false "type" shows the server's "msg", or a default text, and leaves the dates
	 * and views untouched. For example, {"type":true,"prvdate":"a","nextdate":""} enables only the
	 * left arrow.
	 */
	private void handleResponse(JSONObject response){
		if (response != null) {
			boolean success = response.optBoolean("type");
			if(!success){
				String msg = response.optString("msg", "发生未知错误");
				ToastUtils.showToast(appContext, msg);
				return;
			}
			
			prevDate = response.optString("prvdate");
			nextDate = response.optString("nextdate");
			
			JSONArray dayArray = response.optJSONArray("jsonarray");
			showDayData(dayArray);
			
			JSONArray listArray = response.optJSONArray("listArry");
			showHistoryList(listArray);
			
		}else{
			ToastUtils.showToast(activity, "发生未知错误");
		}
	}

	@Override
	public void openWebPage(View webView, String url) {
		Intent jump = new Intent(activity, PhoneCareService.class);
		jump.putExtra("http", url);
		jump.putExtra("title", activity.getResources().getString(R.string.molitips));
		startActivity(jump);
	}

	@Override
	public void onLoadEvent(View webView, String url, String tag) {
		
	}
	
	public void uploadData(String jsonData, String jsonArray){
		// The dialog is dismissed on both the success and the error callback; success also needs
		// "type" true before the broadcast and reload.
		final ProgressDialog progress = ActivityUtil.showProgressDialog(activity, "数据同步中...");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "uploadData");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);
		params.put("xueyajson", jsonData);
		params.put("jsonArray", jsonArray);
		
		appContext.requestJsonWithErrorListener("http://health.example:8866/act/json_201411/omron.jsp", params, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				if (progress != null) {
					progress.dismiss();
				}
				if (response == null || !response.optBoolean("type")) {
					ToastUtils.showToast(activity, "数据同步失败");
					return;
				}
				
				XueYaDynamicFragment.this.sendSyncBroadcast();

			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null) {
					progress.dismiss();
				}
				ToastUtils.showToast(activity, "数据同步失败");
			}
			
		});
	}

	@Override
	public void onDataSynced(final HashMap<Integer, ArrayList<Object>> infos) {
		if (infos != null) {
			ArrayList<Object> arrayObj = infos.get(RetryConfig.retryCount);
			if(arrayObj.size()>0){
				
				List<MeasurementRecord> listAllP = new ArrayList<MeasurementRecord>();
				
				JSONArray jsonArray = new JSONArray();
				
				for (int i = 0; i < arrayObj.size(); i++) {
				MeasurementRecord record = (MeasurementRecord) arrayObj.get(i);
					listAllP.add(record);
					//再次循环将数据装进JSONArray
					JSONObject json = new JSONObject();
					try {
						json.put("userNumber", record.getIndex());
						json.put("systolic", record.getSystolic());//收缩压
						json.put("diastolic", record.getDiastolic());//舒张压
						json.put("pulse", record.getPulse());
						json.put("start_time", record.getTimestamp());
						json.put("movement", record.isFlagged());
						json.put("irregular", record.isValid());
						jsonArray.put(i, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 将设备的信息和最后获得的数据上传至服务器的表中
				// 上传完成后更新主界面
				deviceBean.setCreateTime(getCurrentTime());
				String jsonarray = jsonArray.toString();
				
				Log.e("XueYaDynamicFragment", "============jsonArray=" + jsonarray);
				
				// create_time was stamped just above; sb_name and sb_address are whatever the last
				// accepted scan result stored, and sendSyncBroadcast later reuses create_time as
				// the day to reload.
				JSONObject json = new JSONObject();
				try {
					json.put("create_time", deviceBean.getCreateTime());
					json.put("sb_name", deviceBean.getName());
					json.put("sb_address", deviceBean.getAddress());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String jsonData = json.toString();
				Log.e("XueYaDynamicFragment", "============json=" + jsonData);
				
				uploadData(jsonData, jsonarray);				
				
			}
		}
	}

	@Override
	public void onStatusMessage(int err_matters, String messages) {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2)   
	{   
	    super.onActivityResult(requestCode, resultCode, arg2);

	    // Only request code 1000 with result code 0 is handled, and arg2 must then be non-null. A
	    // measurement starts only when the result is 1 and "firstenter" is true; otherwise only
	    // connectState is updated.
	    if(requestCode == 1000 && resultCode == 0){
	    	boolean empty = arg2.getBooleanExtra("firstenter", false);
	    	this.connectState = arg2.getIntExtra("result", 0);
	    	if(connectState == 1 && empty){
	    		deviceBean.setName(arg2.getStringExtra("bluename"));
	    		deviceBean.setAddress(arg2.getStringExtra("blueaddress"));
	    		omronHelper.startMeasure(XueYaDynamicFragment.this);
	    	}
	    }

	}
	
	final void sendSyncBroadcast(){
		Intent smc = new Intent();//发送同步成功的广播
		smc.setAction("com.zc.molihealth.INDEX");
		smc.putExtra("action", 131126);
		activity.sendBroadcast(smc);
		// date becomes the full "yyyy-MM-dd HH:mm:ss" stamp set in onDataSynced, and that string
		// is sent as "nowdate" by loadData.
		date = deviceBean.getCreateTime();
		loadData(true);
	}
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public String getCurrentTime() {
		java.util.Date date1 = new java.util.Date();
		// Formats with the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String mCurrentTime = formatter.format(date1);
		return mCurrentTime;
	}

	@Override
	public void onStatusCode(int status) {
	}
}
