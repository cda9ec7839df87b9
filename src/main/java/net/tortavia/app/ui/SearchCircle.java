/*
 * Searches circles and lets the user join one. onCreate loads the recommended list (searchType
 * 131099) with an empty keyword, and the search button switches to keyword search (131100). Each
 * load runs a CircleLoadThread whose reply reaches CircleHandler, which rebuilds the adapter from
 * the reply's list. Tapping a circle either opens SterSettings when is_guanliyuan is 0 or more, or
 * asks whether to join. JoinConfirmListener sends the join on a background thread, and a
 * successful reply (what 131101) reloads the current list and opens the joined circle's settings.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.CircleListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 搜索圈子界面
 */
public class SearchCircle extends BaseActivity {
	AppContext appContext;
	private EditText searchEdit;
	Button searchButton;
	ProgressBar progressBar;
	private View headerView;

	ListView listView;
	PullToRefreshListView refreshListView;
	/**
	 * The last list reply that CircleHandler received.
	 */
	JSONObject result;
	/**
	 * Kept so that pull-to-refresh and the reload after a join repeat the same kind of list.
	 */
	int searchType;
	int page;
	int pageIndex;
	/**
	 * Holds the raw text; each request encodes its own copy.
	 */
	String keyword = "";
	CircleListAdapter circleAdapter;
	Handler handler = new CircleHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.search_circle);
		progressBar = (ProgressBar) findViewById(R.id.search_circle_progress_loading);
		headerView = LayoutInflater.from(this)
				.inflate(R.layout.search_head, null);
		searchEdit = (EditText) headerView.findViewById(R.id.search_edt);
		searchEdit.setHint("公众服务号/圈子名称");
		searchButton = (Button) headerView.findViewById(R.id.search_btn_search);
		refreshListView = (PullToRefreshListView) findViewById(R.id.search_circle_list);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView
				.setOnRefreshListener(new CircleRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.addHeaderView(headerView);
		// Starts with an adapter over the empty JSON array text, so the search header shows before
		// any reply arrives.
		circleAdapter = new CircleListAdapter(this, "[]");
		listView.setAdapter(circleAdapter);
		listView.setOnItemClickListener(new CircleItemClickListener(this));

		searchType = 131099;
		page = 1;
		pageIndex = 1;
		keyword = "";
		loadCircles(searchType, page, keyword);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_circle_tv_title:
			finish();
			break;
		case R.id.search_btn_search:
			String searchStr = searchEdit.getText().toString();
			// Empty text, or the same text as the last search, does nothing; for example, pressing
			// search twice with the same word sends only one request.
			if (null != searchStr && searchStr.length() > 0) {
				if (searchStr.equals(keyword))
					return;
				searchType = 131100;
				page = 1;
				pageIndex = 1;
				keyword = searchStr;

				try {
					// URLEncoder with UTF-8 cannot actually fail, because every Java platform
					// supports UTF-8.
					String encodedKeyword = URLEncoder.encode(keyword, "utf-8");
					loadCircles(searchType, page, encodedKeyword);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// These are set after the thread has started. That is still fine, because
				// CircleHandler runs on this main thread only after onClick has returned, and it
				// re-enables the button.
				searchButton.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}

	/***************************************************************************
	 ************************* 请求实现 ***************************************
	 ***************************************************************************/

	/**
	 * 加载圈子列表
	 */
	final void loadCircles(int searchType, int show, String keyword) {
		// show is passed on as the page number, and keyword must already be URL-encoded by the
		// caller.
		new Thread(new CircleLoadThread(this, searchType, keyword, show)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 圈子列表的结果 (131099 推荐, 131100 搜索), 以及加入圈子的结果 (131101) */
	static class CircleHandler extends Handler {
		final SearchCircle activity;

		CircleHandler(SearchCircle activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every reply, whether a list or a join result, hides the progress bar, re-enables
			// search and closes the pull-down indicator.
			activity.progressBar.setVisibility(View.GONE);
			activity.searchButton.setClickable(true);
			activity.refreshListView.onPullDownRefreshComplete();
			if (!(msg.obj instanceof JSONObject)) {
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			// A join reply shows its msg. When type is true, the current list page is reloaded,
			// with the keyword encoded only for keyword search, and the ster object from the reply
			// is opened.
			if (msg.what == 131101) {
				ToastUtils.showToast(activity, json.optString("msg"));
				if (json.optBoolean("type")) {
					activity.loadCircles(activity.searchType, activity.page, activity.searchType == 131100
							? Uri.encode(activity.keyword) : "");
					CircleItemClickListener.openSettings(activity, json.optJSONObject("ster"));
				}
				return;
			}
			// A list reply replaces the adapter. String.valueOf turns the array into JSON text for
			// the adapter, and a missing list gives the text null.
			activity.result = json;
			activity.circleAdapter = new CircleListAdapter(activity, String.valueOf(json.optJSONArray("list")));
			activity.listView.setAdapter(activity.circleAdapter);
		}
	}

	static class CircleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final SearchCircle activity;

		CircleRefreshListener(SearchCircle activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Repeats the current kind of list from page 1. Uri.encode differs from the URLEncoder
			// used by the search button, for example on a space (%20 instead of +).
			activity.page = 1;
			activity.loadCircles(activity.searchType, 1, Uri.encode(activity.keyword));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is increased before loading. The handler replaces the adapter with every reply,
			// so the next page is shown in place of the current one.
			activity.page++;
			activity.loadCircles(activity.searchType, activity.page, Uri.encode(activity.keyword));
		}
	}

	/** 点一个圈子: 已加入的打开其设置, 未加入的先确认加入 */
	static class CircleItemClickListener implements AdapterView.OnItemClickListener {
		final SearchCircle activity;

		CircleItemClickListener(SearchCircle activity) {
			this.activity = activity;
		}

		static void openSettings(SearchCircle activity, JSONObject ster) {
			// A null ster, for example a join reply without ster, opens nothing.
			if (ster != null) {
				activity.startActivity(new Intent(activity, SterSettings.class).putExtra("ster", ster.toString()));
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof JSONObject)) {
				return;
			}
			final JSONObject ster = (JSONObject) item;
			// is_guanliyuan defaults to -1 when missing, so only a value of 0 or more opens the
			// settings directly; every other circle goes through the join dialog.
			if (ster.optInt("is_guanliyuan", -1) >= 0) {
				openSettings(activity, ster);
				return;
			}
			new AlertDialog.Builder(activity).setTitle("加入圈子？").setMessage(ster.optString("fs_name"))
					.setPositiveButton(R.string.confirm, new JoinConfirmListener(activity, ster.optInt("fs_id")))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/** 确认加入: 在后台发出请求, 结果为 131101 */
	static class JoinConfirmListener implements DialogInterface.OnClickListener, Runnable {
		final SearchCircle activity;
		final int fsId;

		JoinConfirmListener(SearchCircle activity, int fsId) {
			this.activity = activity;
			this.fsId = fsId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog callback runs on the main thread, so the progress bar is shown here and
			// the request itself runs on a new thread.
			activity.progressBar.setVisibility(View.VISIBLE);
			new Thread(this).start();
		}

		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinster");
			params.put("userid", activity.appContext.getUserId());
			params.put("fs_id", fsId);
			// The message is obtained with what 131101 so CircleHandler treats it as a join reply.
			// An AppException is stored in obj and is shown as a load failure.
			Message msg = activity.handler.obtainMessage(131101);
			try {
				msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, params, null);
			} catch (AppException e) {
				msg.obj = e;
			}
			activity.handler.sendMessage(msg);
		}
	}
}
