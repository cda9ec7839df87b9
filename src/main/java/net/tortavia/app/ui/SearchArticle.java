package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.ArticleListAdapter;

import org.json.JSONObject;

public class SearchArticle extends BaseActivity {
	AppContext appContext;
	JSONObject pageInfo;
	private ListView listView;
	String label;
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

		loadArticles(false, 131073);

	}

	final void updateList() {
		listView.setAdapter(articleAdapter);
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

}
