package net.tortavia.app.ui;

import net.tortavia.app.ui.util.FamilyUtils;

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
	ArrayList<HashMap<String, Object>> reportItems = null;
	AppContext appContext;
	PullToRefreshListView refreshListView;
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
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView
				.setOnRefreshListener(new ReportRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);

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
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getReport");
		params.put("userid", appContext.getUserId() + "");
		params.put("foruserid", FamilyUtils.familyMember.get("key_userid"));
		String msgInfo = ToastUtils.hashKey("http://health.example:8866/act/json_201411/guanai.jsp"
				+ (String) params.get("action")
				+ (String) params.get("userid")
				+ (String) params.get("foruserid"));
		JSONObject result = appContext.fetchJson(null, "http://health.example:8866/act/json_201411/guanai.jsp", refresh,
				params);

		return result;
	}

	private void showReports(JSONArray rows) {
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
			if (jsono == null) {
				jsono = new JSONObject();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", jsono.optString("title", ""));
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

}
