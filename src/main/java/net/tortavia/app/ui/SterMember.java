/*
 * Shows a circle's members in a pull-to-refresh list, loading pages on a background thread through
 * LoadMembersRunnable. SterMemberHandler receives each page on the main thread: page 1 replaces
 * the adapter, later pages are appended, and pull-up loading is turned on only while the server
 * reports more pages. Pull down reloads page 1, pull up asks for the next page, and tapping a
 * member opens their personal homepage.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MemberAdapter;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子成员
 */
public class SterMember extends BaseActivity {
	PullToRefreshListView refreshList;
	ListView listView;
	ProgressBar loadingBar;
	JSONObject sterInfo;
	MemberAdapter memberAdapter;

	AppContext appContext;
	int fsId;
	/**
	 * Last page requested; rolled back after a failed load so the next pull-up asks for it again.
	 */
	int page;
	/**
	 * Page count reported by the server under pagesize.
	 */
	int lastPage;
	int itemCount = 0;
	long lastLoadTime;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Created on the main thread, so page results are applied where the list can be touched.
	 */
	Handler handler = new SterMemberHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();

		// SterSettings passes the circle's fs_id under this key; 0 when absent.
		fsId = getIntent().getIntExtra("fsID", 0);

		setContentView(R.layout.ster_member);
		loadingBar = (ProgressBar) findViewById(R.id.ster_member_progress_loading);
		refreshList = (PullToRefreshListView) findViewById(R.id.ster_member_list);
		// Pull-up stays off until a loaded page shows there is more to fetch.
		refreshList.setPullLoadEnabled(false);
		refreshList.setPullRefreshEnabled(true);
		refreshList.setOnRefreshListener(new MemberRefreshListener(this));

		// 得到实际的ListView
		listView = refreshList.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setBackgroundResource(R.color.white);
		listView.setDivider(getResources().getDrawable(R.color.dark10));
		listView.setSelector(R.drawable.transparent_dark10_selector_simple);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new MemberItemClickListener(this));

		page = 1;
		// The handler hides loadingBar when this first load answers, whether it succeeds or fails.
		loadMembers(page, false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ster_member_btn_back:
			finish();
			break;
		}
	}

	final void loadMembers(int pages, boolean autoCreate) {
		// Each call starts a new thread; the result comes back through handler.
		new Thread(new LoadMembersRunnable(this, pages, autoCreate)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 成员的一页 (what 为页码): 第一页换掉列表 */
	static class SterMemberHandler extends Handler {
		final SterMember activity;

		SterMemberHandler(SterMember activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.loadingBar.setVisibility(View.GONE);
			// Both refresh indicators are ended, whichever gesture started the load.
			activity.refreshList.onPullDownRefreshComplete();
			activity.refreshList.onPullUpRefreshComplete();
			if (!(msg.obj instanceof JSONObject)) {
				// Undoes the page++ of a failed pull-up so the same page is requested next; page 1
				// is never decremented.
				if (activity.page > 1) {
					activity.page--;
				}
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			JSONArray list = json.optJSONArray("list");
			// what carries the loaded page number; page 1, or no adapter yet, builds a new adapter
			// so a pull-down replaces the list instead of appending to it.
			if (msg.what > 1 && activity.memberAdapter != null) {
				activity.memberAdapter.add(list);
			} else {
				activity.memberAdapter = new MemberAdapter(activity, list);
				activity.listView.setAdapter(activity.memberAdapter);
			}
			activity.lastPage = json.optInt("pagesize");
			activity.itemCount = activity.memberAdapter.getCount();
			activity.lastLoadTime = System.currentTimeMillis();
			activity.refreshList.setLastUpdatedLabel(activity.dateFormat.format(new Date(activity.lastLoadTime)));
			// Example: pagesize 3 after loading page 2 keeps pull-up on; after page 3 it turns
			// off.
			activity.refreshList.setPullLoadEnabled(activity.lastPage > msg.what);
		}
	}

	static class MemberRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final SterMember activity;

		MemberRefreshListener(SterMember activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting the counter makes later pull-ups continue from page 2.
			activity.page = 1;
			activity.loadMembers(1, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.page++;
			activity.loadMembers(activity.page, false);
		}
	}

	/** 打开成员的个人主页 */
	static class MemberItemClickListener implements AdapterView.OnItemClickListener {
		final SterMember activity;

		MemberItemClickListener(SterMember activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// Only JSONObject rows open a homepage, passing their mem_userid as userID.
			if (item instanceof JSONObject) {
				activity.startActivity(new Intent(activity, PersonalHomepage.class)
						.putExtra("userID", ((JSONObject) item).optInt("mem_userid")));
			}
		}
	}
}
