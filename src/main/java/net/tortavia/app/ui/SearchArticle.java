/*
 * Lists articles for the label passed in the intent, one page at a time. loadArticles runs an
 * ArticleLoadThread whose reply reaches ArticleHandler with what 131073 for a first page or 131074
 * for the next one. The handler keeps the reply as pageInfo, replaces or extends the adapter, and
 * updateList reinstalls the adapter while keeping the scroll position. Pull-down resets page to 1
 * and pull-up increases it before loading; a failure (-1) steps page back again.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.ArticleListAdapter;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchArticle extends BaseActivity {
	AppContext appContext;
	/**
	 * The last successful reply; its pagesize decides whether pull-up stays enabled.
	 */
	JSONObject pageInfo;
	private ListView listView;
	String label;
	/**
	 * Sent as pages by ArticleSearchParams, so it must be changed before loadArticles is called.
	 */
	int page = 1;
	PullToRefreshListView refreshListView;
	ArticleListAdapter articleAdapter;
	Handler handler = new ArticleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.pulllistview_frame);
		label = this.getIntent().getStringExtra("label");
		TextView tvTitle = (TextView) findViewById(R.id.pull_tv_title);
		// The label from the intent is used as-is, both in the title and in the search request.
		tvTitle.setText(label + "专题");

		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);

		refreshListView
				.setOnRefreshListener(new ArticleRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.dark10));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new ArticleItemClickListener(
				this));

		// The first page loads as soon as the list is set up.
		loadArticles(false, 131073);

	}

	final void updateList() {
		// Setting the adapter again scrolls the list back to the top, so the first visible row and
		// its pixel offset are saved first and restored afterwards.
		int firstPos = listView.getFirstVisiblePosition();
		View firstChild = listView.getChildAt(0);
		int firstTop = firstChild == null ? 0 : firstChild.getTop();
		listView.setAdapter(articleAdapter);
		listView.setSelectionFromTop(firstPos, firstTop);
		// pagesize is compared with page. For example, with pagesize 5, pull-up stays on at page 3
		// and turns off at page 5. A missing pagesize defaults to page and turns it off.
		if (pageInfo.optInt("pagesize", page) > page) {
			refreshListView.setPullLoadEnabled(true);
		} else {
			refreshListView.setPullLoadEnabled(false);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pull_ib_back:
			finish();
			break;
		}
	}

	final void loadArticles(boolean showError, int action) {
		new Thread(new ArticleLoadThread(this, action, showError))
				.start();
	}

	/** 搜索结果: 第一页 (131073) 换掉列表, 下一页 (131074) 加在后面 */
	static class ArticleHandler extends Handler {
		final SearchArticle activity;

		ArticleHandler(SearchArticle activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Both indicators are closed on every reply, whatever its result.
			activity.refreshListView.onPullDownRefreshComplete();
			activity.refreshListView.onPullUpRefreshComplete();
			if (msg.obj instanceof JSONObject) {
				activity.pageInfo = (JSONObject) msg.obj;
				JSONArray list = activity.pageInfo.optJSONArray("list");
				// 131074 appends only when an adapter already exists. Otherwise, and for 131073, a
				// new adapter built from the list replaces the old one.
				if (msg.what == 131074 && activity.articleAdapter != null) {
					activity.articleAdapter.add(list);
				} else {
					activity.articleAdapter = new ArticleListAdapter(activity, list);
				}
				activity.updateList();
			} else if (msg.what == -1) {
				if (activity.page > 1) {
					activity.page--;
				}
				ToastUtils.showToast(activity, R.string.failed_load);
			}
		}
	}

	static class ArticleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final SearchArticle activity;

		ArticleRefreshListener(SearchArticle activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.page = 1;
			activity.loadArticles(true, 131073);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.page++;
			activity.loadArticles(true, 131074);
		}
	}

	/** 打开文章详情 */
	static class ArticleItemClickListener implements AdapterView.OnItemClickListener {
		final SearchArticle activity;

		ArticleItemClickListener(SearchArticle activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read through the adapter; only JSONObject items open the details screen,
			// and they are passed on as JSON text.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof JSONObject) {
				activity.startActivity(new Intent(activity, TweetDetailsNew.class).putExtra("tweet", item.toString()));
			}
		}
	}
}
