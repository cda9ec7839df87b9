/*
 * Searches users by phone number or nickname typed into the list header. The search button stores
 * the keyword, resets page and starts a UserLoadThread with the URL-encoded keyword. UserHandler
 * takes the reply on the main thread, replaces the adapter for page 1 or appends for later pages,
 * and enables pull-up while the reply's pagesize is above page. onCreate turns off both pull-down
 * refresh and pull-up loading, so nothing loads until the first search. Tapping a user opens
 * PersonalHomepage with that user's id.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.UserListAdapter;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 搜索用户
 */
public class SearchUser extends BaseActivity {
	PullToRefreshListView refreshListView;
	/**
	 * The last successful reply; its pagesize decides whether pull-up stays enabled.
	 */
	JSONObject result;
	private View headerView;

	private EditText searchEdit;
	Button searchButton;
	ProgressBar progressBar;
	/**
	 * Holds the raw text; each request encodes its own copy.
	 */
	String keyword = "";
	AppContext appContext;
	UserListAdapter userAdapter;
	ListView listView;
	/**
	 * Stays 0 until the first search sets it to 1. UserHandler reads it when a reply arrives to
	 * choose between replacing and appending.
	 */
	int page;
	int pageIndex;
	Handler handler = new UserHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user);
		appContext = (AppContext) getApplication();
		progressBar = (ProgressBar) findViewById(R.id.search_user_progress_loading);
		headerView = LayoutInflater.from(this)
				.inflate(R.layout.search_head, null);
		searchEdit = (EditText) headerView.findViewById(R.id.search_edt);
		searchButton = (Button) headerView.findViewById(R.id.search_btn_search);
		searchEdit.setHint("手机号码/昵称");
		refreshListView = (PullToRefreshListView) findViewById(R.id.search_user_list);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(false);
		refreshListView
				.setOnRefreshListener(new UserRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.addHeaderView(headerView);
		// Starts with an adapter over the empty JSON array text, so the header shows before any
		// search.
		userAdapter = new UserListAdapter(this, "[]");
		listView.setAdapter(userAdapter);
		listView.setOnItemClickListener(new UserItemClickListener(this));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.search_btn_search:
			String searchStr = searchEdit.getText().toString();
			if (null != searchStr && searchStr.length() > 0) {
				// Empty text, or the same text as the last search, does nothing; a repeated search
				// for the same word sends no request.
				if (searchStr.equals(keyword))
					return;
				// The button stays disabled and the progress bar visible until UserHandler
				// restores them on the reply, which runs only after onClick has returned.
				progressBar.setVisibility(View.VISIBLE);
				searchButton.setClickable(false);
				keyword = searchStr;
				page = 1;
				pageIndex = 1;
				try {
					// URLEncoder with UTF-8 cannot actually fail, because every Java platform
					// supports UTF-8.
					String kw = URLEncoder.encode(keyword, "utf-8");
					loadUsers(kw, page);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}

	/**
	 * 加载用户列表
	 */
	final void loadUsers(String keyword, int show) {
		// show is passed on as the page number, and keyword must already be URL-encoded by the
		// caller.
		new Thread(new UserLoadThread(this, keyword, show)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	static class UserHandler extends Handler {
		final SearchUser activity;

		UserHandler(SearchUser activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every reply resets the progress bar, the search button and both pull indicators,
			// before any check of its result.
			activity.progressBar.setVisibility(View.GONE);
			activity.searchButton.setClickable(true);
			activity.refreshListView.onPullDownRefreshComplete();
			activity.refreshListView.onPullUpRefreshComplete();
			if (!(msg.obj instanceof JSONObject)) {
				// A failure steps back the page that pull-up added, never going below 1, so the
				// next pull-up asks for the same page again. The list is left as it was.
				if (activity.page > 1) {
					activity.page--;
				}
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			activity.result = (JSONObject) msg.obj;
			JSONArray list = activity.result.optJSONArray("list");
			// page is read when the reply is handled: page 1 builds a new adapter from the list's
			// JSON text, and later pages append through add.
			if (activity.page > 1) {
				activity.userAdapter.add(list);
			} else {
				activity.userAdapter = new UserListAdapter(activity, String.valueOf(list));
				activity.listView.setAdapter(activity.userAdapter);
			}
			// For example, pagesize 4 at page 2 keeps pull-up on and page 4 turns it off; a
			// missing pagesize reads as 0 and turns it off.
			activity.refreshListView.setPullLoadEnabled(activity.result.optInt("pagesize") > activity.page);
			// An empty result still goes through the adapter step above before the not-found toast
			// is shown.
			if (list == null || list.length() == 0) {
				ToastUtils.showToast(activity, "没有找到用户");
			}
		}
	}

	/** 上拉加载下一页 */
	static class UserRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final SearchUser activity;

		UserRefreshListener(SearchUser activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.page = 1;
			// Uri.encode encodes a space as %20, while the search button's URLEncoder gives +.
			activity.loadUsers(Uri.encode(activity.keyword), 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.page++;
			// page is increased before loading, and UserHandler steps it back if the load fails.
			activity.loadUsers(Uri.encode(activity.keyword), activity.page);
		}
	}

	/** 打开用户的个人主页 */
	static class UserItemClickListener implements AdapterView.OnItemClickListener {
		final SearchUser activity;

		UserItemClickListener(SearchUser activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof JSONObject) {
				// optInt gives 0 when mem_userid is missing or not numeric.
				activity.startActivity(new Intent(activity, PersonalHomepage.class)
						.putExtra("userID", ((JSONObject) item).optInt("mem_userid")));
			}
		}
	}
}
