/*
 * Lists health-advice reports for the family member selected in IndexActivity. initViews sets up
 * the pull-to-refresh list and ends with startRefreshing. The pull-down listener fetches the
 * report JSON on a new thread and posts either the JSONObject or the thrown exception to
 * ReportHandler. On the main thread the handler checks the reply's type flag, then showReports
 * turns each row of jsonarray into a map and installs a new ReportAdapter. Tapping a row opens
 * PhoneCareService with that row's report URL and title.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.Intent;
import android.content.Context;
import android.widget.AdapterView;
import java.util.List;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.adapter.ViewHolder;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.CommonAdapter;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListActivity extends BaseActivity implements
		View.OnClickListener {
	private CommonAdapter<HashMap<String, Object>> reportAdapter;
	private ListView listView;
	/**
	 * Created in onCreate and handed to each ReportAdapter. showReports clears and refills it, and
	 * the click listener indexes it by position.
	 */
	ArrayList<HashMap<String, Object>> reportItems = null;
	AppContext appContext;
	PullToRefreshListView refreshListView;
	/**
	 * Created while the activity is being constructed on the main thread, so report replies are
	 * handled there.
	 */
	Handler handler = new ReportHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list_activity);
		appContext = ((AppContext) getApplication());
		reportItems = new ArrayList<HashMap<String, Object>>();
		initViews();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("健康建议");
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		// Pull-up loading is off and pull-down refresh is on, so the list is reloaded only as a
		// whole and is never paged.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView
				.setOnRefreshListener(new ReportRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);

		// dip2px converts 1 dp into pixels for this screen, so the transparent divider leaves a
		// gap of one dp between cells.
		int newDividerHeight = ToastUtils.dip2px(ReportListActivity.this,
				1.0f);
		listView.setDividerHeight(newDividerHeight);
		listView.setOnItemClickListener(new ReportItemClickListener(this));
		refreshListView.startRefreshing(true, 15L);
	}

	/***************************************************************************
	 ************************* 请求实现 ***************************************
	 ***************************************************************************/

	JSONObject requestReport(boolean refresh) throws Exception {
		// userid is sent as a string. foruserid comes from the static IndexActivity.familyMember
		// map, so that map must be filled before this activity opens.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getReport");
		params.put("userid", appContext.getUserId() + "");
		params.put("foruserid", IndexActivity.familyMember.get("key_userid"));
		String msgInfo = ToastUtils.hashKey("http://health.example:8866/act/json_201411/guanai.jsp"
				+ (String) params.get("action")
				+ (String) params.get("userid")
				+ (String) params.get("foruserid"));
		// fetchJson is given a null cache key here, and the pull-down listener always passes true
		// for refresh.
		return appContext.fetchJson(null, "http://health.example:8866/act/json_201411/guanai.jsp", refresh,
				params);
	}

	private void showReports(JSONArray rows) {
		// A null array, for example when jsonarray is missing, leaves the current list as it is.
		// An empty array shows the toast and then still clears the list.
		if (rows == null) {
			return;
		}
		if (rows.length() == 0) {
			ToastUtils.showToast(appContext, "暂时未有健康贴士!");
		}
		reportItems.clear();

		int len = rows.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsono = rows.optJSONObject(i);
			// A row that is not an object becomes an empty JSONObject, so every field falls back
			// to its default, for example title "" and report_type 0.
			if (jsono == null) {
				jsono = new JSONObject();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", jsono.optString("title", ""));
			// The report_url value is stored under the key http, which is what the click listener
			// passes on.
			map.put("http", jsono.optString("report_url", ""));
			map.put("report_type", jsono.optInt("report_type", 0));
			map.put("title", jsono.optString("title", ""));
			map.put("report_time", jsono.optString("addtime", ""));
			map.put("laiyuan", jsono.optString("laiyuan", ""));
			map.put("data", jsono.optString("data", ""));
			map.put("status", jsono.optString("status", ""));
			map.put("jsono", jsono.toString());
			reportItems.add(map);
		}
		// A new adapter is built over the same reportItems list after every successful load.
		reportAdapter = new ReportAdapter(this,getApplicationContext(),
				R.layout.report_list_cell, reportItems);
		listView.setAdapter(reportAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		}
	}

	/** 载入的健康建议 */
	static class ReportHandler extends Handler {
		private final ReportListActivity activity;

		ReportHandler(ReportListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The pull indicator is closed on every reply. Only a JSONObject whose type is true is
			// shown; otherwise the reply's msg is shown, or a fixed load-failed text when the
			// thread posted an exception or null.
			activity.refreshListView.onPullDownRefreshComplete();
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(activity, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			activity.showReports(json.optJSONArray("jsonarray"));
		}
	}

	static class ReportRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final ReportListActivity activity;

		ReportRefreshListener(ReportListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// obtainMessage leaves what at 0. The handler tells success from failure only
					// by the class of obj, which is why an exception is stored in obj instead of
					// being thrown.
					Message msg = activity.handler.obtainMessage();
					try {
						msg.obj = activity.requestReport(true);
					} catch (Exception e) {
						msg.obj = e;
					}
					activity.handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/** 打开一份报告 */
	static class ReportItemClickListener implements AdapterView.OnItemClickListener {
		private final ReportListActivity activity;

		ReportItemClickListener(ReportListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is used directly as an index into reportItems. showReports stored both http
			// and title as Strings, so the casts hold.
			HashMap<String, Object> report = activity.reportItems.get(position);
			activity.startActivity(new Intent(activity, PhoneCareService.class)
					.putExtra("http", (String) report.get("http")).putExtra("title", (String) report.get("title")));
		}
	}

	/** 一份报告: 标题, 时间, 数据, 状态 */
	static class ReportAdapter extends CommonAdapter<HashMap<String, Object>> {
		ReportAdapter(ReportListActivity activity, Context context, int layoutId, List<HashMap<String, Object>> items) {
			super(context, items, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, HashMap<String, Object> item) {
			// Each value shown is a String put in by showReports, and is "" when the row did not
			// have that field.
			holder.setText(R.id.report_tv_title, (String) item.get("title"))
					.setText(R.id.report_tv_time, (String) item.get("report_time"))
					.setText(R.id.report_tv_data, (String) item.get("data"))
					.setText(R.id.report_tv_status, (String) item.get("status"));
		}
	}
}
