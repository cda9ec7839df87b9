/*
 * Shows one day of a user's blood sugar data as a ring summary and a list of readings, and lets
 * the user step to the previous or next day. onCreateView takes the day and the target user id
 * from the activity intent, binds the views and starts a forced load. loadData either replays the
 * cached JSON, on a non-forced load, or sends a request whose listeners pass the reply, or the
 * cached copy on failure, into handleResponse. handleResponse keeps the previous and next dates
 * the server returns, which the arrow clicks later use for non-forced loads. It then fills the
 * ring from the first summary element and the list from the list array.
 */
package net.tortavia.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.HistoryListAdapter;
import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.ui.bean.BloodSugarBean;
import net.tortavia.custom.view.DottedRingView;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class XueTangDynamicFragment extends Fragment implements
		View.OnClickListener, ActionListener {

	/**
	 * The same endpoint is used for the cached lookup and the live request in loadData; the action
	 * parameter selects the day query.
	 */
	private static final String BLOOD_SUGAR_URI = "http://health.example:8866/act/json_201411/bloodglucose.jsp";

	private View rootView;
	private Activity activity;
	private AppContext appContext;
	private Intent intent;

	/**
	 * Sent as foruserid, the user whose data is shown, which is separate from the logged-in id
	 * read from appContext; onCreateView replaces it with the intent extra, which is null when the
	 * extra is absent.
	 */
	private String userId = "";

	private DottedRingView ringView;
	private ListView listView;
	private ImageView leftArrow, rightArrow;
	private HistoryListAdapter adapter;

	/**
	 * date is sent as nowdate; prevDate and nextDate are null until the first successful response,
	 * so arrow taps before then only show a toast.
	 */
	private String date, prevDate, nextDate;

	private int pageNo = 1;
	private String[] meals = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后",
			"睡前" };
	private final int mealColors[] = { R.color.sleep_zlcolor1,
			R.color.sleep_zlcolor2, R.color.sleep_zlcolor3,
			R.color.sleep_zlcolor4 };
	/**
	 * Created on the first non-empty list and then only cleared and refilled, because the adapter
	 * holds this same instance.
	 */
	private List<BloodSugarBean> records;

	@Override
	public void onExtraAction(View v, String key, String result) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_health_xuetang_dynamic, null);
		activity = getActivity();
		appContext = (AppContext) activity.getApplication();

		// getStringExtra returns null for a missing extra, so a missing key_time or key_userid
		// reaches the request as a null parameter.
		intent = activity.getIntent();
		date = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");

		initViews();
		// The first load is forced, so the cache is used only as a fallback when the request
		// fails.
		loadData(true);

		return rootView;
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_data);
		leftArrow = (ImageView) rootView.findViewById(R.id.iv_xuetang_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.iv_xuetang_right);
		ringView = (DottedRingView) rootView.findViewById(R.id.vcircleshow);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
	}

	/**
	 * The cache is looked up even on a forced load so the error listener can show it when the
	 * request fails.
	 */
	private void loadData(boolean force) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbgdaydata");
		params.put("nowdate", date);
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);

		JSONObject json = appContext.getCachedJson(
				BLOOD_SUGAR_URI, params);
		// Only a non-forced load with a cache hit skips the network; for example, an arrow step
		// back to a day already fetched is shown from the cache right away.
		if (json != null && !force) {
			handleResponse(json);
		} else {
			// On success the reply goes to handleResponse; on failure the cached copy goes there
			// instead, and if that is null the generic error toast is shown.
			appContext.requestJsonWithErrorListener(
					BLOOD_SUGAR_URI, params,
					new DynamicSuccessListener(this),
					new DynamicErrorListener(this, json));
		}
	}

	/**
	 * Must run after onCreateView, because loadData reads appContext; it always forces a network
	 * request for the new day.
	 */
	public void setDate(String date) {
		this.date = date;
		loadData(true);
	}

	public void onBloodSugarSelected(BloodSugarBean bean) {
		// just do nothing
	}

	/**
	 * Only the first element is parsed into the summary. A null or empty array empties the ring.
	 */
	private void showBloodSugar(final JSONArray json) {
		if (json != null && json.length() > 0) {
			JSONObject obj = json.optJSONObject(0);
			BloodSugarBean bean = new BloodSugarBean();
			bean.parseSummary(obj);
			ringView.setBloodSugarBean(bean);
		} else {
			ringView.setBloodSugarBean(null);
		}
		// Requests a redraw so the ring shows the new bean, or an empty ring.
		ringView.invalidate();
	}

	/**
	 * A null or empty array empties the list. The list is cleared and refilled
	 * in place because the adapter keeps this same records instance, so notifyDataSetChanged shows
	 * the new rows.
	 */
	private void showHistoryList(final JSONArray array) {
		if (array != null && array.length() > 0) {
			if (records == null) {
				records = new ArrayList<BloodSugarBean>();
			} else {
				records.clear();
			}
			JSONObject json;
			for (int i = 0; i < array.length(); i++) {
				json = array.optJSONObject(i);
				BloodSugarBean bean = new BloodSugarBean();
				bean.parseListItem(json);
				records.add(bean);
			}

			// The adapter is bound to records once; later fills only notify it, since it already
			// sees the refilled list.
			if (adapter == null) {
				adapter = new HistoryListAdapter(activity, records, this, 0);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		} else if (records != null) {
			records.clear();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Uses the server's prvdate; org.json's optString gives an empty string when the key is
	 * missing, which shows the history_data toast instead of loading.
	 */
	private void loadPrevDay() {
		// preform back operation
		if (prevDate != null && prevDate.length() > 0) {
			date = prevDate;
			loadData(false);
		} else {
			ToastUtils.showResToast(activity, R.string.history_data);
		}
	}

	/**
	 * Same as loadPrevDay but with nextdate; with no next day the update_data toast is shown.
	 */
	private void loadNextDay() {
		if (nextDate != null && nextDate.length() > 0) {
			date = nextDate;
			loadData(false);
		} else {
			ToastUtils.showResToast(activity, R.string.update_data);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xuetang_left:
			loadPrevDay();
			break;
		case R.id.iv_xuetang_right:
			loadNextDay();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens PhoneCareService, passing tips as the "http" extra and the molitips string as its
	 * title.
	 */
	@Override
	public void openWebPage(View v, String tips) {
		Intent intent = new Intent(activity, PhoneCareService.class);
		intent.putExtra("http", tips);
		intent.putExtra("title",
				activity.getResources().getString(R.string.molitips));
		startActivity(intent);
	}

	/**
	 * 处理服务器返回的响应值
	 * 
	 * @param resp
	 */
	private void handleResponse(final JSONObject resp) {
		if (resp != null) {

			// optBoolean gives false when "type" is missing, so a reply without it is treated as a
			// failure; prevDate and nextDate keep their old values in that case.
			final Boolean status = resp.optBoolean("type");

			if (!status) {// 失败：
				ToastUtils.showToast(appContext,
						resp.optString("msg", "发生未知错误"));
			} else {
				prevDate = resp.optString("prvdate");
				nextDate = resp.optString("nextdate");
				// display blood sugar data
				showBloodSugar(resp.optJSONArray("jsonarray"));
				// display blood sugar list
				showHistoryList(resp.optJSONArray("listArry"));
			}
		} else {
			ToastUtils.showToast(activity, "发生未知错误");
		}
	}

	/** 在环上显示一条血糖记录 */
	public void showBloodSugarData(BloodSugarBean bean) {
		ringView.setBloodSugarBean(bean);
		ringView.invalidate();
	}

	/**
	 * Holds a reference to the fragment and forwards each reply to its handleResponse.
	 */
	static class DynamicSuccessListener implements Response.Listener<JSONObject> {
		private final XueTangDynamicFragment fragment;

		DynamicSuccessListener(XueTangDynamicFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResponse(JSONObject response) {
			fragment.handleResponse(response);
		}
	}

	/** 请求失败时显示缓存的那一份 */
	static class DynamicErrorListener implements Response.ErrorListener {
		private final XueTangDynamicFragment fragment;
		private final JSONObject cache;

		DynamicErrorListener(XueTangDynamicFragment fragment, JSONObject cache) {
			this.fragment = fragment;
			this.cache = cache;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// cache is the copy looked up before the request and may be null, in which case
			// handleResponse shows its generic error toast.
			fragment.handleResponse(cache);
		}
	}
}
