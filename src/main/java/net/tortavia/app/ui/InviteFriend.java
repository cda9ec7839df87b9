package net.tortavia.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONObject;

/**
 * Friend list with a search header. Paging is by pulling up to load more; pull-down refresh is
 * disabled.
 */
public class InviteFriend extends BaseActivity {
	AppContext appContext;
	private SharedPreferences preferences;
	net.velsaro.app.adapter.FriendListAdapter adapter;

	private int friendsterId;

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

	int requestCode;

	int startPage;

	String keyword;

	JSONObject result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// Defaults to 0 when the extra is absent. The value is passed on to the adapter.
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

		// Added before setAdapter below, since older Android versions throw if a header is added
		// after the adapter is set.
		innerListView.addHeaderView(searchHeader);

		// 初始化数据列表
		adapter = new net.velsaro.app.adapter.FriendListAdapter(this, "[]", friendsterId);
		innerListView.setAdapter(adapter);
		// 朋友点击处理
		innerListView.setOnItemClickListener(new InviteFriendItemClickListener(this));
		// Paging starts at page 1 with an empty keyword. onCreate itself starts no load.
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
	 * Each call starts a new thread. Nothing here stops an earlier load that is still running.
	 */
	final void loadFriends(int pageNum, int pageStart, String key) {
		new Thread(new InviteFriendLoadTask(this, pageNum, pageStart, key)).start();
	}

	/**
	 * This field initializer runs before onCreate, so the handler exists before any load thread
	 * can post to it.
	 */
	public Handler handler = new InviteFriendHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Every key is consumed, not only back.
		return true;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
