/*
 * Lets the user search people by phone number or nickname and invite them into the group given by
 * the friendsterId extra. The search button and pull-up loading call loadFriends, which bumps
 * loadSerial and runs InviteFriendLoadTask on a new thread. The task posts the server's
 * JSONObject, or the AppException, to handler; what is requestCode for lists or 131103 for
 * invites, and arg1 is the serial the task captured. InviteFriendHandler drops list replies from
 * older serials, replaces the adapter for page 1 or appends for later pages, and enables pull-up
 * while more pages remain. Tapping a user sends an invite, and a successful invite reloads page 1.
 * Nothing loads until the first search.
 */
package net.tortavia.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.FriendListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class InviteFriend extends BaseActivity {
	AppContext appContext;
	private SharedPreferences preferences;
	net.velsaro.app.adapter.FriendListAdapter adapter;

	/**
	 * 0 when the extra is missing; sent as fs_id with every request and given to each adapter.
	 */
	private int friendsterId;

	/**
	 * The 1-based page of the list now shown; raised before a pull-up request and lowered again by
	 * the handler if that request fails.
	 */
	int page;

	PullToRefreshListView listView;

	private ListView innerListView;

	/**
	 * 搜索框
	 */
	private View searchHeader;

	/**
	 * 搜索框
	 */
	TextView searchInput;

	/**
	 * 搜索按键
	 */
	Button searchButton;

	/**
	 * The what value for list replies; invite replies use 131103, so the two must stay different
	 * for the handler to tell them apart.
	 */
	int requestCode;

	int startPage;

	/**
	 * The last accepted search text, reused by pull-up and by the reload after an invite.
	 */
	String keyword;

	JSONObject result;

	/**
	 * Bumped by every loadFriends; a list reply whose arg1 differs is ignored. Example: a search
	 * takes serial 1, then a pull-up takes serial 2 before the first reply arrives, so reply 1 is
	 * dropped.
	 */
	int loadSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		friendsterId = getIntent().getIntExtra("friendsterId", 0);
		setContentView(R.layout.invite_friend);

		preferences = getSharedPreferences("config", MODE_PRIVATE);
		listView = (PullToRefreshListView) findViewById(R.id.invite_friend_list);
		// 增加上拉加载更多
		listView.setPullLoadEnabled(true);
		// 禁止下拉刷新
		listView.setPullRefreshEnabled(false);
		// 加载更多事件
		listView.setOnRefreshListener(new InviteFriendRefreshListener(this));
		innerListView = listView.getRefreshableView();
		searchHeader = LayoutInflater.from(this).inflate(R.layout.search_head,
				null);
		searchInput = (EditText) searchHeader.findViewById(R.id.search_edt);
		searchButton = (Button) searchHeader
				.findViewById(R.id.search_btn_search);

		// 初始化搜索区
		searchInput.setHint("请输入手机号码或昵称进行搜索");
		searchButton.setOnClickListener(new InviteFriendSearchListener(this));

		// Before Android 4.4 a header had to be added before setAdapter; as a header, the search
		// box scrolls with the rows.
		innerListView.addHeaderView(searchHeader);

		// 初始化数据列表
		adapter = new net.velsaro.app.adapter.FriendListAdapter(this, "[]", friendsterId);
		innerListView.setAdapter(adapter);
		// 朋友点击处理
		innerListView.setOnItemClickListener(new InviteFriendItemClickListener(this));
		startPage = 1;
		page = 1;
		requestCode = 131102;
		keyword = "";
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;

		}
	}

	/**
	 * Each call starts a new thread. An earlier load still running is not stopped; its late reply
	 * is dropped by the handler (loadSerial).
	 */
	final void loadFriends(int pageNum, int pageStart, String key) {
		// Incremented before the task is built, because the task's constructor copies the current
		// value.
		loadSerial++;
		new Thread(new InviteFriendLoadTask(this, pageNum, pageStart, key)).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so every reply is handled on
	 * the UI thread.
	 */
	public Handler handler = new InviteFriendHandler(this);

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

	/** 搜索: 按输入的手机号或昵称加载第一页 */
	static class InviteFriendSearchListener implements View.OnClickListener {
		final InviteFriend activity;

		InviteFriendSearchListener(InviteFriend activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String key = activity.searchInput.getText().toString().trim();
			// An empty search only shows a toast; keyword and page stay as they were.
			if (key.length() == 0) {
				ToastUtils.showToast(activity, "请输入手机号码或昵称");
				return;
			}
			activity.keyword = key;
			// Page 1 makes the handler replace the adapter instead of appending.
			activity.page = 1;
			activity.loadFriends(activity.page, activity.startPage, key);
		}
	}

	static class InviteFriendRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final InviteFriend activity;

		InviteFriendRefreshListener(InviteFriend activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.page = 1;
			activity.loadFriends(1, activity.startPage, activity.keyword);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Page 2 becomes 3 here; if that reply fails the handler sets it back to 2, so the
			// next pull-up asks for 3 again.
			activity.page++;
			activity.loadFriends(activity.page, activity.startPage, activity.keyword);
		}
	}

	/** 加载可邀请的用户 (what 为 requestCode), 或发出一个邀请 (what 131103) */
	static class InviteFriendLoadTask implements Runnable {
		final InviteFriend activity;
		final int pageNum;
		final int pageStart;
		final String key;
		final int inviteUserId;
		final int serial;

		InviteFriendLoadTask(InviteFriend activity, int pageNum, int pageStart, String key) {
			this(activity, pageNum, pageStart, key, 0);
		}

		InviteFriendLoadTask(InviteFriend activity, int pageNum, int pageStart, String key, int inviteUserId) {
			this.activity = activity;
			this.pageNum = pageNum;
			this.pageStart = pageStart;
			this.key = key;
			this.inviteUserId = inviteUserId;
			this.serial = activity.loadSerial;
		}

		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userid", activity.appContext.getUserId());
			params.put("fs_id", activity.friendsterId);
			// inviteUserId 0 selects a list search; any other value sends an invite for that user.
			if (inviteUserId == 0) {
				params.put("action", "searchuserlist");
				params.put("keyword", key);
				params.put("pages", pageNum);
			} else {
				params.put("action", "inviteFriend");
				params.put("foruserid", inviteUserId);
			}
			Message msg = activity.handler.obtainMessage(inviteUserId == 0 ? activity.requestCode : 131103);
			msg.arg1 = serial;
			try {
				msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, params, null);
			} catch (AppException e) {
				msg.obj = e;
			}
			activity.handler.sendMessage(msg);
		}
	}

	static class InviteFriendHandler extends Handler {
		final InviteFriend activity;

		InviteFriendHandler(InviteFriend activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Stale list replies are dropped before the footer is completed, which leaves it
			// loading for the newer request; invite replies are always handled.
			if (msg.what != 131103 && msg.arg1 != activity.loadSerial) {
				return;
			}
			activity.listView.onPullUpRefreshComplete();
			if (!(msg.obj instanceof JSONObject)) {
				// On failure the page is rolled back only for list replies past page 1; the toast
				// shows either way.
				if (msg.what != 131103 && activity.page > 1) {
					activity.page--;
				}
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (msg.what == 131103) {
				ToastUtils.showToast(activity, json.optString("msg"));
				if (json.optBoolean("type")) {
					// The reply is handled on the main thread, so page is set to 1 here before the
					// new reply is read.
					activity.loadFriends(1, activity.startPage, activity.keyword);
					activity.page = 1;
				}
				return;
			}
			activity.result = json;
			JSONArray list = json.optJSONArray("list");
			// Page 1 rebuilds the adapter from the array's string form; later pages append to it.
			if (activity.page > 1) {
				activity.adapter.add(list);
			} else {
				activity.adapter = new FriendListAdapter(activity, String.valueOf(list), activity.friendsterId);
				activity.innerListView.setAdapter(activity.adapter);
			}
			// Pull-up stays on only while pagesize exceeds the current page; with pagesize 3,
			// loading page 3 turns it off.
			activity.listView.setPullLoadEnabled(json.optInt("pagesize") > activity.page);
		}
	}

	/** 点一个用户: 邀请他加入圈子 (已在圈中的不再邀请) */
	static class InviteFriendItemClickListener implements AdapterView.OnItemClickListener {
		final InviteFriend activity;

		InviteFriendItemClickListener(InviteFriend activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// The search header is added without data, so its item is null and a tap on it does
			// nothing.
			if (!(item instanceof JSONObject)) {
				return;
			}
			JSONObject user = (JSONObject) item;
			// A row with is_join 1 only gets a toast; no request is made.
			if (user.optInt("is_join") == 1) {
				ToastUtils.showToast(activity, "已在圈子中");
				return;
			}
			// Only inviteUserId matters for an invite; the other arguments are passed along but
			// are not put into the request.
			new Thread(new InviteFriendLoadTask(activity, activity.page, activity.startPage, activity.keyword,
					user.optInt("mem_userid"))).start();
		}
	}
}
